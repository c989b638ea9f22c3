// Stand-in for the Baidu map SDK class com.baidu.mapapi.BMapManager.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Keeps the key and the started state; hands out the location manager.
 */
public class BMapManager {
	Context context;
	String key;
	boolean started;
	MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		return true;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public void destroy() {
		started = false;
		key = null;
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return locationManager;
	}
}
