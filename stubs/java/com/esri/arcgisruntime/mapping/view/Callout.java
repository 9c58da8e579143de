// Stand-in for ArcGIS Runtime's Callout (no network, no drawing).
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Point;

public final class Callout {
    Callout() {
    }

    public void setLocation(Point location) {
    }
}
