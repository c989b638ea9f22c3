// Stand-in for the Mapbar SDK class com.mapbar.android.maps.MapActivity.
package com.mapbar.android.maps;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An Activity that hosts Mapbar map views.
 */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();

	/**
	 * A layout shared with screens of the other map SDKs may name their MapView; under this
	 * activity it is inflated as this SDK's MapView.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (name.matches("com\\.(baidu\\.mapapi|amap\\.mapapi\\.map|google\\.android\\.maps|mapbar\\.android\\.maps)\\.MapView")) {
			return new MapView(context, attrs);
		}
		return super.onCreateView(name, context, attrs);
	}
}
