/*
 * Lifecycle contract for a map screen: bind to an activity, start, stop, destroy.
 */
package com.lanrinix.maps;

import android.app.Activity;

public interface LanriNixMapView {
	void destroy();
	void initActivity(Activity act, int resId);
	void start();
	void stop();
	boolean isRouteDisplayed();
}
