// Stand-in for the Mapbar SDK class com.mapbar.android.maps.GeoPoint.
package com.mapbar.android.maps;

import sdkstandin.PointE6;

/**
 * A point in microdegrees (degrees * 1E6).
 */
public class GeoPoint extends PointE6 {
	public GeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}
}
