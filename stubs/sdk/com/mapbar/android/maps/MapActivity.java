// Stand-in for the Mapbar SDK class com.mapbar.android.maps.MapActivity.
package com.mapbar.android.maps;

import sdkstandin.MapViewActivity;

/**
 * An Activity that hosts Mapbar map views (sdkstandin.MapViewActivity): a layout's MapView of
 * any of the map SDKs is inflated as this SDK's MapView.
 */
public abstract class MapActivity extends MapViewActivity {
	public MapActivity() {
		super(MapView::new);
	}
}
