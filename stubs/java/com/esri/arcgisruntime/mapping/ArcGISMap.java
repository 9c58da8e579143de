// Stand-in for ArcGIS Runtime's ArcGISMap (no network, no drawing).
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.layers.FeatureLayer;

import java.util.ArrayList;
import java.util.List;

public class ArcGISMap {
    private final List<FeatureLayer> operationalLayers = new ArrayList<>();
    private Basemap basemap;
    private LoadSettings loadSettings;
    private Viewpoint initialViewpoint;

    public ArcGISMap(Basemap basemap) {
        this.basemap = basemap;
    }

    public void setBasemap(Basemap basemap) {
        this.basemap = basemap;
    }

    public void setLoadSettings(LoadSettings loadSettings) {
        this.loadSettings = loadSettings;
    }

    public void setInitialViewpoint(Viewpoint initialViewpoint) {
        this.initialViewpoint = initialViewpoint;
    }

    public List<FeatureLayer> getOperationalLayers() {
        return operationalLayers;
    }
}
