// Stand-in for the Google Maps SDK class com.google.android.maps.MapActivity.
package com.google.android.maps;

import sdkstandin.MapViewActivity;

/**
 * An Activity that hosts Google map views (sdkstandin.MapViewActivity): a layout's MapView of
 * any of the map SDKs is inflated as this SDK's MapView.
 */
public abstract class MapActivity extends MapViewActivity {
	public MapActivity() {
		super(MapView::new);
	}
}
