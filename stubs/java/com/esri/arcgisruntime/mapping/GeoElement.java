// Stand-in for ArcGIS Runtime's GeoElement (no network, no drawing).
package com.esri.arcgisruntime.mapping;

public interface GeoElement {
}
