// Stand-in for ArcGIS Runtime's FeatureTable (no network, no drawing): it holds no features; a query's
// where clause may be "<field> in ('a', ...)" or "upper(<field>) LIKE '<pattern>'".
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.concurrent.DoneFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.layers.FeatureLayer;

import java.util.ArrayList;
import java.util.regex.Pattern;

public abstract class FeatureTable {
    private static final Pattern IN = Pattern.compile("(?is)\\s*(\\w+)\\s+in\\s*\\((.*)\\)\\s*");
    private static final Pattern UPPER_LIKE = Pattern.compile("(?is)\\s*upper\\((\\w+)\\)\\s+like\\s+'((?:[^']|'')*)'\\s*");

    private FeatureLayer featureLayer;

    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query) {
        String where = query.getWhereClause();
        if (where == null || where.trim().isEmpty() || IN.matcher(where).matches() || UPPER_LIKE.matcher(where).matches()) {
            return new DoneFuture<>(new FeatureQueryResult(new ArrayList<>()), null);
        }
        return new DoneFuture<>(null, new ArcGISRuntimeException("Unsupported where clause: " + where));
    }

    public Envelope getExtent() {
        return null;
    }

    public FeatureLayer getFeatureLayer() {
        return featureLayer;
    }

    public void setFeatureLayer(FeatureLayer featureLayer) {
        this.featureLayer = featureLayer;
    }
}
