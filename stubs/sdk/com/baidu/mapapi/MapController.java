// Stand-in for the Baidu map SDK class com.baidu.mapapi.MapController.
package com.baidu.mapapi;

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

	/**
	 * The closest zoom at which the spans (microdegrees) fit in the view.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int w = Math.max(mapView.getWidth(), 1);
		int h = Math.max(mapView.getHeight(), 1);
		int z = MapView.MAX_ZOOM;
		while (z > MapView.MIN_ZOOM
				&& (latSpanE6 > MapView.scale(z) * h || lonSpanE6 > MapView.scale(z) * w)) {
			z--;
		}
		setZoom(z);
	}
}
