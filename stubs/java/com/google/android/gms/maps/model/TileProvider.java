// Stand-in for Google Play services Maps' TileProvider (no network, no drawing); the app uses it as a type only.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
