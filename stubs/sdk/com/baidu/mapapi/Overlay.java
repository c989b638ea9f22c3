// Stand-in for the Baidu map SDK class com.baidu.mapapi.Overlay.
package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * Something a MapView draws over the map, in the order of its overlay list.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
