// Stand-in for ArcGIS Runtime's DrawStatusChangedListener (no network, no drawing).
package com.esri.arcgisruntime.mapping.view;

public interface DrawStatusChangedListener {
    void drawStatusChanged(DrawStatusChangedEvent drawStatusChangedEvent);
}
