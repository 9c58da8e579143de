// Stand-in for ArcGIS Runtime's SuggestResult (no network, no drawing).
package com.esri.arcgisruntime.tasks.geocode;

public final class SuggestResult {
    private final String label;

    SuggestResult(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
