// Stand-in for the Baidu map SDK class com.baidu.mapapi.BMapManager.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Hands out the location manager.
 */
public class BMapManager {
	Context context;
	MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return locationManager;
	}
}
