// Stand-in for ArcGIS Runtime's GraphicsOverlay (no network, no drawing).
package com.esri.arcgisruntime.mapping.view;

import java.util.ArrayList;
import java.util.List;

public final class GraphicsOverlay {
    private final List<Graphic> graphics = new ArrayList<>();

    public List<Graphic> getGraphics() {
        return graphics;
    }
}
