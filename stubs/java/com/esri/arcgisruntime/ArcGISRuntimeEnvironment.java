// Stand-in for ArcGIS Runtime's ArcGISRuntimeEnvironment (no network, no drawing).
package com.esri.arcgisruntime;

public final class ArcGISRuntimeEnvironment {
    private ArcGISRuntimeEnvironment() {
    }

    public static void setLicense(String licenseKey) {
    }
}
