// Stand-in for ArcGIS Runtime's Basemap (no network, no drawing).
package com.esri.arcgisruntime.mapping;

public final class Basemap {
    private Basemap() {
    }

    public static Basemap createImagery() {
        return new Basemap();
    }

    public static Basemap createImageryWithLabelsVector() {
        return new Basemap();
    }

    public static Basemap createOpenStreetMap() {
        return new Basemap();
    }
}
