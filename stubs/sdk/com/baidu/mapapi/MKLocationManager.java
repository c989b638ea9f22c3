// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKLocationManager.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Relays the platform LocationManager's fixes from the enabled providers (0 gps, 1 network) to
 * the listeners, as they come (no coordinate conversion).
 */
public class MKLocationManager {
	static final String[] PROVIDERS = { android.location.LocationManager.GPS_PROVIDER,
			android.location.LocationManager.NETWORK_PROVIDER };
	android.location.LocationManager platform;
	Set<String> enabled = new LinkedHashSet<String>();
	Map<LocationListener, android.location.LocationListener> relays = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		platform = (android.location.LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableProvider(int provider) {
		return enabled.add(PROVIDERS[provider]);
	}

	public boolean disableProvider(int provider) {
		return enabled.remove(PROVIDERS[provider]);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		removeUpdates(listener);
		android.location.LocationListener relay = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		relays.put(listener, relay);
		for (String p : enabled) {
			if (platform.getAllProviders().contains(p)) {
				platform.requestLocationUpdates(p, 1000, 0, relay);
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener relay = relays.remove(listener);
		if (relay != null) {
			platform.removeUpdates(relay);
		}
	}
}
