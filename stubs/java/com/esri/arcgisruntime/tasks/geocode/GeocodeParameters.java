// Stand-in for ArcGIS Runtime's GeocodeParameters (no network, no drawing).
package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;

public final class GeocodeParameters {
    int maxResults;
    SpatialReference outputSpatialReference;

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setOutputSpatialReference(SpatialReference outputSpatialReference) {
        this.outputSpatialReference = outputSpatialReference;
    }

    /**
     * Unlike the real parameters, the location given is not kept.
     */
    public void setPreferredSearchLocation(Point preferredSearchLocation) {
    }
}
