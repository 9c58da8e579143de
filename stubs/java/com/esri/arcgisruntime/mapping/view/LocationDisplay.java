// Stand-in for ArcGIS Runtime's LocationDisplay (no network, no drawing): its data source has no
// device source, so starting succeeds but no location is ever reported.
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.location.LocationDataSource;

import java.util.ArrayList;
import java.util.List;

public final class LocationDisplay {
    private final LocationDataSource locationDataSource = new LocationDataSource();
    private final List<DataSourceStatusChangedListener> statusListeners = new ArrayList<>();
    private boolean started;

    LocationDisplay() {
    }

    public void setInitialZoomScale(double initialZoomScale) {
    }

    public void setAutoPanMode(AutoPanMode autoPanMode) {
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Unlike the real display, starting notifies status listeners at once on the calling thread
     * and turns on no device location source.
     */
    public void startAsync() {
        if (!started) {
            started = true;
            for (DataSourceStatusChangedListener listener : new ArrayList<>(statusListeners)) {
                listener.onStatusChanged(new DataSourceStatusChangedEvent(this));
            }
        }
    }

    public LocationDataSource getLocationDataSource() {
        return locationDataSource;
    }

    /**
     * Unlike the real display, the listener is discarded, so no location change is ever reported.
     */
    public void addLocationChangedListener(LocationChangedListener listener) {
    }

    public void addDataSourceStatusChangedListener(DataSourceStatusChangedListener listener) {
        statusListeners.add(listener);
    }

    public enum AutoPanMode {
        RECENTER
    }

    public interface LocationChangedListener {
        void onLocationChanged(LocationChangedEvent locationChangedEvent);
    }

    public static final class LocationChangedEvent {
        private final LocationDataSource.Location location;

        LocationChangedEvent(LocationDataSource.Location location) {
            this.location = location;
        }

        public LocationDataSource.Location getLocation() {
            return location;
        }
    }

    public interface DataSourceStatusChangedListener {
        void onStatusChanged(DataSourceStatusChangedEvent dataSourceStatusChangedEvent);
    }

    public static final class DataSourceStatusChangedEvent {
        private final LocationDisplay source;

        DataSourceStatusChangedEvent(LocationDisplay source) {
            this.source = source;
        }

        public boolean isStarted() {
            return source.isStarted();
        }

        public Throwable getError() {
            return source.getLocationDataSource().getError();
        }

        public LocationDisplay getSource() {
            return source;
        }
    }
}
