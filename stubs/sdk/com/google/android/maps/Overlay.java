// Stand-in for the Google Maps SDK class com.google.android.maps.Overlay.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something a MapView draws over the map, in the order of its overlay list.
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
