// Stand-in for ArcGIS Runtime's FeatureLayer (no network, no drawing): loading completes at once.
package com.esri.arcgisruntime.layers;

import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.loadable.LoadStatus;

public class FeatureLayer {
    private final FeatureTable featureTable;

    public FeatureLayer(FeatureTable featureTable) {
        this.featureTable = featureTable;
        featureTable.setFeatureLayer(this);
    }

    /**
     * Unlike the real layer, selection and visibility calls here change nothing.
     */
    public void selectFeature(Feature feature) {
    }

    public void clearSelection() {
    }

    public void setSelectionColor(int color) {
    }

    public void setVisible(boolean visible) {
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
