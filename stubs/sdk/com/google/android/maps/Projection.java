// Stand-in for the Google Maps SDK interface com.google.android.maps.Projection.
package com.google.android.maps;

public interface Projection {
	GeoPoint fromPixels(int x, int y);
}
