// Stand-in for the Baidu map SDK class com.baidu.mapapi.GeoPoint.
package com.baidu.mapapi;

import sdkstandin.PointE6;

/**
 * A point in microdegrees (degrees * 1E6).
 */
public class GeoPoint extends PointE6 {
	public GeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}

	public void setLatitudeE6(int latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}

	public void setLongitudeE6(int longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}
}
