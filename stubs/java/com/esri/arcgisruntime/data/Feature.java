// Stand-in for ArcGIS Runtime's Feature (no network, no drawing).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.mapping.GeoElement;

import java.util.HashMap;
import java.util.Map;

public class Feature implements GeoElement {
    private final FeatureTable featureTable;
    private final Map<String, Object> attributes;
    private final Geometry geometry;

    Feature(FeatureTable featureTable, Map<String, Object> attributes, Geometry geometry) {
        this.featureTable = featureTable;
        this.attributes = new HashMap<>(attributes);
        this.geometry = geometry;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public FeatureTable getFeatureTable() {
        return featureTable;
    }
}
