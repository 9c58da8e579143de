// Stand-in for ArcGIS Runtime's ServiceFeatureTable (no network, no drawing): loading completes
// at once.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.security.UserCredential;

public class ServiceFeatureTable extends FeatureTable {
    public ServiceFeatureTable(String uri) {
    }

    public void setCredential(UserCredential credential) {
    }

    public void addDoneLoadingListener(Runnable listener) {
        listener.run();
    }

    public LoadStatus getLoadStatus() {
        return LoadStatus.LOADED;
    }

    public ArcGISRuntimeException getLoadError() {
        return null;
    }
}
