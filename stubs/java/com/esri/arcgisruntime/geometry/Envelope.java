// Stand-in for ArcGIS Runtime's Envelope (no network, no drawing).
package com.esri.arcgisruntime.geometry;

/**
 * Sorts the corners into min and max, so width and height never go negative; corner1 sets the
 * spatial reference.
 */
public final class Envelope extends Geometry {
    private final double xMin;
    private final double yMin;
    private final double xMax;
    private final double yMax;

    public Envelope(Point corner1, Point corner2) {
        super(corner1.getSpatialReference());
        xMin = Math.min(corner1.getX(), corner2.getX());
        yMin = Math.min(corner1.getY(), corner2.getY());
        xMax = Math.max(corner1.getX(), corner2.getX());
        yMax = Math.max(corner1.getY(), corner2.getY());
    }

    public double getXMin() {
        return xMin;
    }

    public double getYMin() {
        return yMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMax() {
        return yMax;
    }

    public double getWidth() {
        return xMax - xMin;
    }

    public double getHeight() {
        return yMax - yMin;
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.ENVELOPE;
    }

    @Override
    public Envelope getExtent() {
        return this;
    }
}
