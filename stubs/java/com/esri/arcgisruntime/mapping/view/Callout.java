// Stand-in for ArcGIS Runtime's Callout (no network, no drawing).
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Point;

public final class Callout {
    private Point location;

    Callout() {
    }

    public void setLocation(Point location) {
        this.location = location;
    }
}
