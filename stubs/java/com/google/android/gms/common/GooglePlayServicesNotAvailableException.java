// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (no network).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
