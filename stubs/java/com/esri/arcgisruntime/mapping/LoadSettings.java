// Stand-in for ArcGIS Runtime's LoadSettings (no network, no drawing).
package com.esri.arcgisruntime.mapping;

public final class LoadSettings {
    public void setUseAdvancedSymbology(boolean useAdvancedSymbology) {
    }
}
