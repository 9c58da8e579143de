// Stand-in for ArcGIS Runtime's SelectionProperties (no network, no drawing).
package com.esri.arcgisruntime.mapping.view;

public final class SelectionProperties {
    SelectionProperties() {
    }

    public void setColor(int color) {
    }
}
