// Stand-in for ArcGIS Runtime's DrawStatus (no network, no drawing).
package com.esri.arcgisruntime.mapping.view;

public enum DrawStatus {
    COMPLETED
}
