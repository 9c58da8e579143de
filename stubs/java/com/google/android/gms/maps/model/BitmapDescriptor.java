// Stand-in for Google Play services Maps' BitmapDescriptor (no network, no drawing).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
