/*
 * Checks Act_SelectLocationGoogle in two ways. Started with act, lat and lng extras, it shows the
 * crosshair hint, and its confirmed result gives an address, a city id and a WGS-84 position.
 * Started without extras, its map centres on the mars position stored in DT_AppData.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dallevio.data.IDPoint;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lanrinix.data.DT_AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectLocationGoogleTest {
	@Test
	public void confirmReturnsTheCrosshairPlace() {
		Intent i = new Intent().putExtra("act", "select_current_location").putExtra("lat", 28.19380).putExtra("lng", 112.98250);
		Act_SelectLocationGoogle a = Robolectric.buildActivity(Act_SelectLocationGoogle.class, i).setup().get();
		assertEquals("请使用屏幕上的十字叉丝对准当前位置", ((TextView) a.findViewById(R.id.txtLocation)).getText().toString());
		Intent r = Device.confirmedPlace(a);
		assertEquals("中国湖南省长沙市芙蓉区五一大道", r.getStringExtra("address"));
		assertEquals(1L, r.getLongExtra("cityid", 0));
		// The crosshair's GCJ-02 point, returned as WGS-84 (here 380 m north-west of it).
		assertEquals(28.1972, r.getDoubleExtra("latitude", 0), 1e-4);
		assertEquals(112.9769, r.getDoubleExtra("longitude", 0), 1e-4);
	}

	@Test
	public void withoutExtrasTheMapStartsOnTheStoredPosition() {
		new DT_AppData(RuntimeEnvironment.getApplication()).setCurrentMarsPosition(new IDPoint(28.19380, 112.98250));
		MapView m = (MapView) Robolectric.buildActivity(Act_SelectLocationGoogle.class).setup().get().findViewById(R.id.locationMap);
		GeoPoint c = m.getProjection().fromPixels(m.getWidth() / 2, m.getHeight() / 2);
		// Dividing the E6 values by 1E6 gives degrees; 1e-5 allows for E6 rounding in the
		// projection.
		assertEquals(28.19380, c.getLatitudeE6() / 1E6, 1e-5);
		assertEquals(112.98250, c.getLongitudeE6() / 1E6, 1e-5);
	}
}
