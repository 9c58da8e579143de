// Stand-in for ArcGIS Runtime's LocationDataSource (no network, no drawing): it has no device
// source, so it yields no locations and no error.
package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.geometry.Point;

public class LocationDataSource {
    public Throwable getError() {
        return null;
    }

    public static class Location {
        private final Point position;

        public Location(Point position) {
            this.position = position;
        }

        public Point getPosition() {
            return position;
        }
    }
}
