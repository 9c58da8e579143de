// Stand-in for ArcGIS Runtime's ArcGISMap (no network, no drawing).
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.FeatureLayer;

import java.util.ArrayList;
import java.util.List;

public class ArcGISMap {
    private final List<FeatureLayer> operationalLayers = new ArrayList<>();

    /**
     * Unlike the real map, the basemap given is dropped.
     */
    public ArcGISMap(Basemap basemap) {
    }

    public void setBasemap(Basemap basemap) {
    }

    public void setLoadSettings(LoadSettings loadSettings) {
    }

    public void setInitialViewpoint(Viewpoint initialViewpoint) {
    }

    public List<FeatureLayer> getOperationalLayers() {
        return operationalLayers;
    }
}
