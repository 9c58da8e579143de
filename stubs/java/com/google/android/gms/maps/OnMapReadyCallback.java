// Stand-in for Google Play services Maps' OnMapReadyCallback (no network, no drawing).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
