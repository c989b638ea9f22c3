// Stand-in for the AMap SDK class com.amap.mapapi.core.GeoPoint.
package com.amap.mapapi.core;

import sdkstandin.PointE6;

/**
 * A point in microdegrees (degrees * 1E6).
 */
public class GeoPoint extends PointE6 {
	public GeoPoint(int latitudeE6, int longitudeE6) {
		super(latitudeE6, longitudeE6);
	}
}
