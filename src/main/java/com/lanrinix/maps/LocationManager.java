/*
 * Requests a location's address and starts or stops location updates delivered to a
 * LocationListener.
 */
package com.lanrinix.maps;

import android.location.Location;

public interface LocationManager {
	public void getGeoAddress(Location location, LocationListener listener);
	public void requestLocationUpdates(LocationListener listener);
	public void removeUpdates(LocationListener listener);
}
