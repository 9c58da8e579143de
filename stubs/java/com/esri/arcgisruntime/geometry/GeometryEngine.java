// Stand-in for ArcGIS Runtime's GeometryEngine (no network, no drawing). Projects between
// WGS 84 (4326) and Web Mercator (102100/3857) only.
package com.esri.arcgisruntime.geometry;

import com.esri.arcgisruntime.ArcGISRuntimeException;

import java.util.ArrayList;
import java.util.List;

public final class GeometryEngine {
    private static final double EARTH_RADIUS = 6378137.0;

    private GeometryEngine() {
    }

    /**
     * Unlike the real GeometryEngine, only points and polylines between WGS 84 and Web Mercator
     * are projected here; other geometry types or spatial references throw ArcGISRuntimeException.
     */
    public static Geometry project(Geometry geometry, SpatialReference spatialReference) {
        if (geometry instanceof Point) {
            return projectPoint((Point) geometry, spatialReference);
        }
        if (geometry instanceof Polyline) {
            List<Point> points = new ArrayList<>();
            for (Point point : ((Polyline) geometry).getParts().get(0).points) {
                points.add(projectPoint(point, spatialReference));
            }
            return new Polyline(points, spatialReference);
        }
        throw new ArcGISRuntimeException("Cannot project a " + geometry.getGeometryType());
    }

    public static Envelope combineExtents(Geometry geometry1, Geometry geometry2) {
        Envelope a = geometry1.getExtent();
        Envelope b = geometry2.getExtent();
        return new Envelope(new Point(Math.min(a.getXMin(), b.getXMin()), Math.min(a.getYMin(), b.getYMin()), a.getSpatialReference()),
                new Point(Math.max(a.getXMax(), b.getXMax()), Math.max(a.getYMax(), b.getYMax()), a.getSpatialReference()));
    }

    private static Point projectPoint(Point point, SpatialReference to) {
        int from = point.getSpatialReference().getWkid();
        if (from == to.getWkid()) {
            return new Point(point.getX(), point.getY(), to);
        }
        if (from == 4326 && isWebMercator(to.getWkid())) {
            return new Point(EARTH_RADIUS * Math.toRadians(point.getX()),
                    EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(point.getY()) / 2)), to);
        }
        if (isWebMercator(from) && to.getWkid() == 4326) {
            return new Point(Math.toDegrees(point.getX() / EARTH_RADIUS),
                    Math.toDegrees(2 * Math.atan(Math.exp(point.getY() / EARTH_RADIUS)) - Math.PI / 2), to);
        }
        throw new ArcGISRuntimeException("No projection from " + from + " to " + to.getWkid());
    }

    private static boolean isWebMercator(int wkid) {
        return wkid == 102100 || wkid == 3857;
    }
}
