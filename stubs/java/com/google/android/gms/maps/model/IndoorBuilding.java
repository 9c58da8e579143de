// Stand-in for Google Play services Maps' IndoorBuilding (no network, no drawing).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class IndoorBuilding {
    private final List<IndoorLevel> levels = new ArrayList<>();
    int activeLevelIndex;

    public int getActiveLevelIndex() {
        return activeLevelIndex;
    }

    public List<IndoorLevel> getLevels() {
        return levels;
    }
}
