// Stand-in for the Google Maps SDK class com.google.android.maps.MapController.
package com.google.android.maps;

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

	public int setZoom(int zoom) {
		mapView.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		mapView.invalidate();
		return mapView.zoom;
	}
}
