// Stand-in for ArcGIS Runtime's LoadStatus (no network, no drawing).
package com.esri.arcgisruntime.loadable;

public enum LoadStatus {
    LOADED,
    FAILED_TO_LOAD
}
