// Stand-in for the AMap SDK class com.amap.mapapi.map.MapActivity.
package com.amap.mapapi.map;

import sdkstandin.MapViewActivity;

/**
 * An Activity that hosts AMap map views (sdkstandin.MapViewActivity): a layout's MapView of
 * any of the map SDKs is inflated as this SDK's MapView.
 */
public abstract class MapActivity extends MapViewActivity {
	public MapActivity() {
		super(MapView::new);
	}
}
