// Stand-in for the Mapbar SDK interface com.mapbar.android.maps.Projection.
package com.mapbar.android.maps;

public interface Projection {
	GeoPoint fromPixels(int x, int y);
}
