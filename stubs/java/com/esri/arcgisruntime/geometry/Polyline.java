// Stand-in for ArcGIS Runtime's Polyline (no network, no drawing).
package com.esri.arcgisruntime.geometry;

import java.util.Collections;
import java.util.List;

/**
 * Holds a single part; its extent folds in each point and is null with no points.
 */
public final class Polyline extends Geometry {
    private final List<ImmutablePart> parts;

    public Polyline(Iterable<Point> points, SpatialReference spatialReference) {
        super(spatialReference);
        parts = Collections.singletonList(new ImmutablePart(points));
    }

    public List<ImmutablePart> getParts() {
        return parts;
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.POLYLINE;
    }

    @Override
    public Envelope getExtent() {
        Envelope extent = null;
        for (Point point : parts.get(0).points) {
            extent = extent == null ? point.getExtent() : GeometryEngine.combineExtents(extent, point);
        }
        return extent;
    }
}
