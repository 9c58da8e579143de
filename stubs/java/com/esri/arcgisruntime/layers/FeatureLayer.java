// Stand-in for ArcGIS Runtime's FeatureLayer (no network, no drawing): loading completes at once.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.loadable.LoadStatus;

import java.util.ArrayList;
import java.util.List;

public class FeatureLayer {
    private final FeatureTable featureTable;
    private final List<Feature> selectedFeatures = new ArrayList<>();
    private int selectionColor;
    private boolean visible = true;

    public FeatureLayer(FeatureTable featureTable) {
        this.featureTable = featureTable;
        featureTable.setFeatureLayer(this);
    }

    public void selectFeature(Feature feature) {
        selectedFeatures.add(feature);
    }

    public void clearSelection() {
        selectedFeatures.clear();
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Envelope getFullExtent() {
        return featureTable.getExtent();
    }

    public void addDoneLoadingListener(Runnable listener) {
        listener.run();
    }

    public LoadStatus getLoadStatus() {
        return LoadStatus.LOADED;
    }
}
