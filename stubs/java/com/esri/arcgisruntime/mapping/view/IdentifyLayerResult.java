// Stand-in for ArcGIS Runtime's IdentifyLayerResult (no network, no drawing).
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.mapping.GeoElement;

import java.util.List;

public final class IdentifyLayerResult {
    private final List<GeoElement> elements;

    IdentifyLayerResult(List<GeoElement> elements) {
        this.elements = elements;
    }

    public List<GeoElement> getElements() {
        return elements;
    }
}
