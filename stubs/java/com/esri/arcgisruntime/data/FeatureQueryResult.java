// Stand-in for ArcGIS Runtime's FeatureQueryResult (no network, no drawing).
package com.esri.arcgisruntime.data;

import java.util.Iterator;
import java.util.List;

public final class FeatureQueryResult implements Iterable<Feature> {
    private final List<Feature> features;

    FeatureQueryResult(List<Feature> features) {
        this.features = features;
    }

    @Override
    public Iterator<Feature> iterator() {
        return features.iterator();
    }
}
