// Stand-in for Google Play services Maps' TileOverlay (no network, no drawing).
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
