// Stand-in for ArcGIS Runtime's ImmutablePart (no network, no drawing).
package com.esri.arcgisruntime.geometry;

import java.util.ArrayList;
import java.util.List;

public final class ImmutablePart {
    final List<Point> points;

    ImmutablePart(Iterable<Point> points) {
        this.points = new ArrayList<>();
        for (Point point : points) {
            this.points.add(point);
        }
    }

    public Point getPoint(int index) {
        return points.get(index);
    }
}
