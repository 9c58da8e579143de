// Stand-in for ArcGIS Runtime's GeocodeResult (no network, no drawing).
package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Point;

import java.util.Map;

/**
 * Holds the label, display location, extent and attributes given at construction and returns each
 * as stored.
 */
public final class GeocodeResult {
    private final String label;
    private final Point displayLocation;
    private final Envelope extent;
    private final Map<String, Object> attributes;

    GeocodeResult(String label, Point displayLocation, Envelope extent, Map<String, Object> attributes) {
        this.label = label;
        this.displayLocation = displayLocation;
        this.extent = extent;
        this.attributes = attributes;
    }

    public String getLabel() {
        return label;
    }

    public Point getDisplayLocation() {
        return displayLocation;
    }

    public Envelope getExtent() {
        return extent;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
