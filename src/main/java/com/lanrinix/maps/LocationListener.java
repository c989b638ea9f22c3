/*
 * Callback receiving a resolved address string or a new location fix.
 */
package com.lanrinix.maps;

import android.location.Location;

public interface LocationListener {
	public void onAddressChanged(String address);
	public void onLocationChanged(Location location);
}
