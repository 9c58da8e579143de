// Stand-in for ArcGIS Runtime's IdentifyGraphicsOverlayResult (no network, no drawing).
package com.esri.arcgisruntime.mapping.view;

import java.util.List;

public final class IdentifyGraphicsOverlayResult {
    private final List<Graphic> graphics;

    IdentifyGraphicsOverlayResult(List<Graphic> graphics) {
        this.graphics = graphics;
    }

    public List<Graphic> getGraphics() {
        return graphics;
    }
}
