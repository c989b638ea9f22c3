// Stand-in for the Mapbar SDK class com.mapbar.android.maps.MapController.
package com.mapbar.android.maps;

import sdkstandin.MapControllerBase;

/**
 * Sets the centre and zoom of its MapView (sdkstandin.MapControllerBase); moves happen at once.
 */
public class MapController extends MapControllerBase<GeoPoint> {
	MapController(MapView mapView) {
		super(mapView);
	}
}
