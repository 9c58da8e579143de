// Stand-in for ArcGIS Runtime's FeatureTable (no network, no drawing). Holds the features added
// to it; a query's where clause may be "<field> in ('a', ...)" or "upper(<field>) LIKE '<pattern>'".
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.concurrent.DoneFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.layers.FeatureLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FeatureTable {
    private static final Pattern IN = Pattern.compile("(?is)\\s*(\\w+)\\s+in\\s*\\((.*)\\)\\s*");
    private static final Pattern UPPER_LIKE = Pattern.compile("(?is)\\s*upper\\((\\w+)\\)\\s+like\\s+'((?:[^']|'')*)'\\s*");
    private static final Pattern LITERAL = Pattern.compile("'((?:[^']|'')*)'");

    private final List<Feature> features;
    private FeatureLayer featureLayer;

    FeatureTable(List<Feature> features) {
        this.features = features;
    }

    public Feature createFeature(Map<String, Object> attributes, Geometry geometry) {
        return new Feature(this, attributes, geometry);
    }

    public ListenableFuture<Void> addFeatureAsync(Feature feature) {
        features.add(feature);
        return new DoneFuture<>(null, null);
    }

    /**
     * Unlike the real table, which accepts general SQL where clauses, only the where clause is
     * read here. It must have one of the two forms named above, or any other fails with
     * ArcGISRuntimeException. An in-list compares each attribute's toString() text with the quoted
     * literals.
     */
    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query) {
        String where = query.getWhereClause();
        if (where == null || where.trim().isEmpty()) {
            return new DoneFuture<>(new FeatureQueryResult(new ArrayList<>(features)), null);
        }
        Matcher in = IN.matcher(where);
        Matcher like = UPPER_LIKE.matcher(where);
        String field;
        List<String> values = new ArrayList<>();
        Pattern pattern = null;
        if (in.matches()) {
            field = in.group(1);
            Matcher literal = LITERAL.matcher(in.group(2));
            while (literal.find()) {
                values.add(literal.group(1).replace("''", "'"));
            }
        } else if (like.matches()) {
            field = like.group(1);
            StringBuilder regex = new StringBuilder();
            for (char c : like.group(2).replace("''", "'").toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
        } else {
            return new DoneFuture<>(null, new ArcGISRuntimeException("Unsupported where clause: " + where));
        }
        List<Feature> found = new ArrayList<>();
        for (Feature feature : features) {
            Object value = feature.getAttributes().get(field);
            if (value != null && (pattern == null ? values.contains(value.toString())
                    : pattern.matcher(value.toString().toUpperCase()).matches())) {
                found.add(feature);
            }
        }
        return new DoneFuture<>(new FeatureQueryResult(found), null);
    }

    public Envelope getExtent() {
        Envelope extent = null;
        for (Feature feature : features) {
            Geometry geometry = feature.getGeometry();
            if (geometry != null) {
                extent = extent == null ? geometry.getExtent() : GeometryEngine.combineExtents(extent, geometry);
            }
        }
        return extent;
    }

    public FeatureLayer getFeatureLayer() {
        return featureLayer;
    }

    public void setFeatureLayer(FeatureLayer featureLayer) {
        this.featureLayer = featureLayer;
    }
}
