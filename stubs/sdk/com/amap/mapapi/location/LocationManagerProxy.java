// Stand-in for the AMap SDK class com.amap.mapapi.location.LocationManagerProxy.
package com.amap.mapapi.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Passes location requests to the platform LocationManager of the context.
 */
public class LocationManagerProxy {
	LocationManager platform;

	LocationManagerProxy(Context context) {
		platform = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		if (platform.getAllProviders().contains(provider)) {
			platform.requestLocationUpdates(provider, minTime, minDistance, listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		platform.removeUpdates(listener);
	}
}
