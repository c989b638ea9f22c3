// Stand-in for the AMap SDK class com.amap.mapapi.map.MapController.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

/**
 * Sets the centre and zoom of its MapView; moves happen at once.
 */
public class MapController {
	MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		if (point != null) {
			mapView.center = point;
			mapView.invalidate();
		}
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoom) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		mapView.invalidate();
		return mapView.zoom;
	}
}
