// Stand-in for the Google Maps SDK class com.google.android.maps.MapController.
package com.google.android.maps;

import sdkstandin.MapControllerBase;

/**
 * Sets the centre and zoom of its MapView (sdkstandin.MapControllerBase); moves happen at once.
 */
public class MapController extends MapControllerBase<GeoPoint> {
	MapController(MapView mapView) {
		super(mapView);
	}
}
