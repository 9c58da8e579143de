// Stand-in for ArcGIS Runtime's GeometryType (no network, no drawing).
package com.esri.arcgisruntime.geometry;

public enum GeometryType {
    POINT,
    ENVELOPE,
    POLYLINE
}
