// Stand-in for ArcGIS Runtime's Point (no network, no drawing).
package com.esri.arcgisruntime.geometry;

/**
 * Keeps only x and y; its extent is a zero-size Envelope at the point.
 */
public final class Point extends Geometry {
    private final double x;
    private final double y;

    public Point(double x, double y, SpatialReference spatialReference) {
        super(spatialReference);
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.POINT;
    }

    @Override
    public Envelope getExtent() {
        return new Envelope(this, this);
    }
}
