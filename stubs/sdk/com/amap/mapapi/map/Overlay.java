// Stand-in for the AMap SDK class com.amap.mapapi.map.Overlay.
package com.amap.mapapi.map;

import android.graphics.Canvas;

/**
 * Something a MapView draws over the map, in the order of its overlay list.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
