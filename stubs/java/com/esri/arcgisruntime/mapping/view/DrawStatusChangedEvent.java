// Stand-in for ArcGIS Runtime's DrawStatusChangedEvent (no network, no drawing).
package com.esri.arcgisruntime.mapping.view;

public final class DrawStatusChangedEvent {
    private final DrawStatus drawStatus;

    DrawStatusChangedEvent(DrawStatus drawStatus) {
        this.drawStatus = drawStatus;
    }

    public DrawStatus getDrawStatus() {
        return drawStatus;
    }
}
