// Stand-in for ArcGIS Runtime's ListenableFuture (no network, no drawing).
package com.esri.arcgisruntime.concurrent;

import java.util.concurrent.Future;

public interface ListenableFuture<V> extends Future<V> {
    void addDoneListener(Runnable listener);

    void removeDoneListener(Runnable listener);
}
