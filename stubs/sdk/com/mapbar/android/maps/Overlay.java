// Stand-in for the Mapbar SDK class com.mapbar.android.maps.Overlay.
package com.mapbar.android.maps;

import android.graphics.Canvas;

/**
 * Something a MapView draws over the map, in the order of its overlay list.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
