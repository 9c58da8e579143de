/*
 * Declares a no-argument callback, onNewWorkReceived, that carries no data.
 */
package com.quaremex.v1306.tasks;

public interface NewWorkListener {
    void onNewWorkReceived();
}
