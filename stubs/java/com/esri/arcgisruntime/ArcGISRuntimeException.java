// Stand-in for ArcGIS Runtime's ArcGISRuntimeException (no network, no drawing).
package com.esri.arcgisruntime;

public class ArcGISRuntimeException extends RuntimeException {
    public ArcGISRuntimeException(String message) {
        super(message);
    }
}
