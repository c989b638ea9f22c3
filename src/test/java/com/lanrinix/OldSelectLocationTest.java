/*
 * Covers the place picker and its copy. Confirming at the crosshair returns the address, city,
 * both coordinate pairs and the district list. A point with no address shows a toast and keeps the
 * picker open. The copy screen starts its map at the stored position.
 */
package com.lanrinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.dallevio.data.IDPoint;
import com.lanrinix.data.DT_AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OldSelectLocationTest {
	@Test
	public void confirmReturnsTheCrosshairPlace() {
		// lat and lng are the picker's start point, which is where the crosshair sits at confirm.
		Intent i = new Intent().putExtra("lat", 28.19380).putExtra("lng", 112.98250);
		Act_SelectLocation a = Robolectric.buildActivity(Act_SelectLocation.class, i).setup().get();
		Intent r = Device.confirmedPlace(a);
		assertEquals("长沙市芙蓉区五一大道", r.getStringExtra("address"));
		assertEquals(1L, r.getLongExtra("cityid", 0));
		// The mars coordinates come back as given, while latitude and longitude are converted
		// values about 0.0034 north and 0.0056 west of them, checked only to 1e-4.
		assertEquals(28.19380, r.getDoubleExtra("mars_latitude", 0), 1e-6);
		assertEquals(112.98250, r.getDoubleExtra("mars_longitude", 0), 1e-6);
		assertEquals(28.1972, r.getDoubleExtra("latitude", 0), 1e-4);
		assertEquals(112.9769, r.getDoubleExtra("longitude", 0), 1e-4);
		assertArrayEquals(new String[] { "芙蓉区", "天心区", "开福区", "岳麓区", "雨花区" }, r.getStringArrayExtra("areaList"));
	}

	@Test
	public void aPlaceWithoutAnAddressKeepsThePickerOpen() {
		// For this point no address comes back, so btnSetting shows the error toast instead of
		// finishing.
		Intent i = new Intent().putExtra("lat", 30.0).putExtra("lng", 100.0);
		Act_SelectLocation a = Robolectric.buildActivity(Act_SelectLocation.class, i).setup().get();
		a.findViewById(R.id.btnSetting).performClick();
		assertEquals("获取地址信息错误，请稍后重试", Wait.until(ShadowToast::getTextOfLatestToast));
		assertFalse(a.isFinishing());
	}

	@Test
	public void copyOpensTheCrosshairMap() {
		new DT_AppData(RuntimeEnvironment.getApplication()).setCurrentMarsPosition(new IDPoint(28.19380, 112.98250));
		CopyOfAct_SelectLocation a = Robolectric.buildActivity(CopyOfAct_SelectLocation.class).setup().get();
		com.mapbar.android.maps.MapView m = (com.mapbar.android.maps.MapView) a.findViewById(R.id.locationMap);
		// The map holds exactly one overlay.
		assertEquals(1, m.getOverlays().size());
		// the map starts on the stored position
		assertEquals(28.19380, m.getProjection().fromPixels(m.getWidth() / 2, m.getHeight() / 2).getLatitudeE6() / 1E6, 1e-5);
		assertEquals("请使用屏幕上的十字叉丝对准当前位置", ((TextView) a.findViewById(R.id.txtLocation)).getText().toString());
		a.findViewById(R.id.btnSetting).performClick();
		// Unlike the picker, the copy's btnSetting does not finish the screen.
		assertFalse(a.isFinishing());
	}
}
