// Stand-in for ArcGIS Runtime's Viewpoint (no network, no drawing).
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.geometry.Geometry;

public final class Viewpoint {
    private final Geometry targetGeometry;

    public Viewpoint(Geometry targetGeometry) {
        this.targetGeometry = targetGeometry;
    }

    public Geometry getTargetGeometry() {
        return targetGeometry;
    }

    public enum Type {
        BOUNDING_GEOMETRY
    }
}
