// Stand-in for Google Play services Maps' TileOverlay (no network, no drawing).
package com.google.android.gms.maps.model;

public final class TileOverlay {
    public void setVisible(boolean visible) {
    }
}
