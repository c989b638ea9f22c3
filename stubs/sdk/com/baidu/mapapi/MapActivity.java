// Stand-in for the Baidu map SDK class com.baidu.mapapi.MapActivity.
package com.baidu.mapapi;

import android.app.Activity;

/**
 * An Activity that hosts Baidu map views.
 */
public abstract class MapActivity extends Activity {
	public boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
