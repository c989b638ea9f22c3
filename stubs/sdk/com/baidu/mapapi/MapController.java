// Stand-in for the Baidu map SDK class com.baidu.mapapi.MapController.
package com.baidu.mapapi;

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
