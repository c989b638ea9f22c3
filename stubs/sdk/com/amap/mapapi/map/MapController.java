// Stand-in for the AMap SDK class com.amap.mapapi.map.MapController.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

import sdkstandin.MapControllerBase;

/**
 * Sets the centre and zoom of its MapView (sdkstandin.MapControllerBase); moves happen at once.
 */
public class MapController extends MapControllerBase<GeoPoint> {
	MapController(MapView mapView) {
		super(mapView);
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
