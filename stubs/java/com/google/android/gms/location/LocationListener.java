// Stand-in for Google Play services Location's LocationListener (no network).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
