// Stand-in for Google Play services' GooglePlayServicesRepairableException (no network).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
