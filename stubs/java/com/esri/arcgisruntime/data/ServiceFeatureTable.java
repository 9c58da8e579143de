// Stand-in for ArcGIS Runtime's ServiceFeatureTable (no network, no drawing): loading completes
// at once and queries answer from the features added locally to any table of the same service URL.
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.ArcGISRuntimeException;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.security.UserCredential;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFeatureTable extends FeatureTable {
    private static final Map<String, List<Feature>> SERVICES = new HashMap<>();
    private final String uri;
    private UserCredential credential;

    public ServiceFeatureTable(String uri) {
        super(SERVICES.computeIfAbsent(uri, u -> new ArrayList<>()));
        this.uri = uri;
    }

    public void setCredential(UserCredential credential) {
        this.credential = credential;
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
