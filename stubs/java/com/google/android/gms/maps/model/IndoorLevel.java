// Stand-in for Google Play services Maps' IndoorLevel (no network, no drawing).
package com.google.android.gms.maps.model;

public final class IndoorLevel {
    private final IndoorBuilding building;

    IndoorLevel(IndoorBuilding building) {
        this.building = building;
    }

    public void activate() {
        building.activeLevelIndex = building.getLevels().indexOf(this);
    }
}
