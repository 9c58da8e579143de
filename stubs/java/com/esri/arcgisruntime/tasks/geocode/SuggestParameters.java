// Stand-in for ArcGIS Runtime's SuggestParameters (no network, no drawing).
package com.esri.arcgisruntime.tasks.geocode;

import com.esri.arcgisruntime.geometry.Point;

public final class SuggestParameters {
    public void setPreferredSearchLocation(Point preferredSearchLocation) {
    }
}
