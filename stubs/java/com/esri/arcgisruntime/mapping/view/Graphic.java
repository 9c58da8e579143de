// Stand-in for ArcGIS Runtime's Graphic (no network, no drawing).
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;

import java.util.HashMap;
import java.util.Map;

public final class Graphic {
    private final Map<String, Object> attributes;
    private boolean selected;

    /**
     * Unlike the real Graphic, which keeps both, the geometry and symbol are dropped here.
     */
    public Graphic(Geometry geometry, Map<String, Object> attributes, PictureMarkerSymbol symbol) {
        this.attributes = new HashMap<>(attributes);
    }

    public Graphic(Geometry geometry, PictureMarkerSymbol symbol) {
        this(geometry, new HashMap<>(), symbol);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
