// Stand-in for the AMap SDK class com.amap.mapapi.core.GeoPoint.
package com.amap.mapapi.core;

/**
 * A point in microdegrees (degrees * 1E6).
 */
public class GeoPoint {
	private int latitudeE6;
	private int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
