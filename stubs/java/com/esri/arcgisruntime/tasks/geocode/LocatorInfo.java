// Stand-in for ArcGIS Runtime's LocatorInfo (no network, no drawing).
package com.esri.arcgisruntime.tasks.geocode;

public final class LocatorInfo {
    private final boolean supportsSuggestions;

    LocatorInfo(boolean supportsSuggestions) {
        this.supportsSuggestions = supportsSuggestions;
    }

    public boolean isSupportsSuggestions() {
        return supportsSuggestions;
    }
}
