// Shared code of the map SDK stand-ins: the base of the AMap, Google and Mapbar MapActivity.
package sdkstandin;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.function.BiFunction;

/**
 * An Activity that hosts one SDK's map views. A layout shared with screens of the other map SDKs
 * may name their MapView; under this activity it is inflated as this SDK's MapView.
 */
public abstract class MapViewActivity extends Activity {
	final BiFunction<Context, AttributeSet, View> mapViews;

	protected MapViewActivity(BiFunction<Context, AttributeSet, View> mapViews) {
		this.mapViews = mapViews;
	}

	protected abstract boolean isRouteDisplayed();

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (name.matches("com\\.(baidu\\.mapapi|amap\\.mapapi\\.map|google\\.android\\.maps|mapbar\\.android\\.maps)\\.MapView")) {
			return mapViews.apply(context, attrs);
		}
		return super.onCreateView(name, context, attrs);
	}
}
