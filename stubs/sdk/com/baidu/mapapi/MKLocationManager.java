// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKLocationManager.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Relays the platform LocationManager's fixes from the enabled providers (0 gps, 1 network) to
 * the listeners in Baidu's coordinates (BD-09), as the SDK reports them.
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
		android.location.LocationListener relay = location -> listener.onLocationChanged(toBaidu(location));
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

	/** WGS-84 to GCJ-02 (the published transform), then GCJ-02 to BD-09. */
	static Location toBaidu(Location gps) {
		double lat = gps.getLatitude(), lng = gps.getLongitude();
		double x = lng - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double a = 6378245.0, ee = 0.00669342162296594323, rad = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(rad) * Math.sin(rad), sqrtMagic = Math.sqrt(magic);
		lat += (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		lng += (dLng * 180.0) / (a / sqrtMagic * Math.cos(rad) * Math.PI);
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
		Location b = new Location(gps);
		b.setLatitude(z * Math.sin(theta) + 0.006);
		b.setLongitude(z * Math.cos(theta) + 0.0065);
		return b;
	}
}
