package com.quaremex.v1306.utilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Device location lookups.
 */
public class Locations {

	/**
	 * The newest last known fix of the enabled providers, or null when there is none. Throws
	 * SecurityException without location permission.
	 */
	public static Location currentLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		for (String provider : lm.getProviders(true)) {
			Location fix = lm.getLastKnownLocation(provider);
			if (fix != null && (location == null || fix.getTime() > location.getTime())) {
				location = fix;
			}
		}
		return location;
	}
}
