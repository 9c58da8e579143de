// Stand-in for ArcGIS Runtime's ReverseGeocodeParameters (no network, no drawing).
package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.geometry.SpatialReference;

public final class ReverseGeocodeParameters {
    SpatialReference outputSpatialReference;

    public void setOutputSpatialReference(SpatialReference outputSpatialReference) {
        this.outputSpatialReference = outputSpatialReference;
    }
}
