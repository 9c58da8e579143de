// Stand-in for ArcGIS Runtime's LocatorTask (no network, no drawing): loading completes at once
// and, with no service to ask, every geocode and suggestion comes back empty.
package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.concurrent.DoneFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.loadable.LoadStatus;

import java.util.ArrayList;
import java.util.List;

public class LocatorTask {
    private final LocatorInfo locatorInfo = new LocatorInfo(true);

    public LocatorTask(String uri) {
    }

    public LocatorInfo getLocatorInfo() {
        return locatorInfo;
    }

    public ListenableFuture<List<GeocodeResult>> geocodeAsync(String searchText, GeocodeParameters parameters) {
        return new DoneFuture<>(new ArrayList<>(), null);
    }

    public ListenableFuture<List<GeocodeResult>> geocodeAsync(SuggestResult suggestResult, GeocodeParameters parameters) {
        return new DoneFuture<>(new ArrayList<>(), null);
    }

    public ListenableFuture<List<GeocodeResult>> reverseGeocodeAsync(Point location, ReverseGeocodeParameters parameters) {
        return new DoneFuture<>(new ArrayList<>(), null);
    }

    public ListenableFuture<List<SuggestResult>> suggestAsync(String searchText, SuggestParameters parameters) {
        return new DoneFuture<>(new ArrayList<>(), null);
    }

    public void addDoneLoadingListener(Runnable listener) {
        listener.run();
    }

    public LoadStatus getLoadStatus() {
        return LoadStatus.LOADED;
    }

    public void loadAsync() {
    }

    public void retryLoadAsync() {
    }
}
