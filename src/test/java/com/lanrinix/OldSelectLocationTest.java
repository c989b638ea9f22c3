package com.lanrinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldSelectLocationTest {
	@Test
	public void confirmReturnsTheCrosshairPlace() {
		Intent i = new Intent().putExtra("lat", 28.19380).putExtra("lng", 112.98250);
		Act_SelectLocation a = Robolectric.buildActivity(Act_SelectLocation.class, i).setup().get();
		Intent r = Device.confirmedPlace(a);
		assertEquals("长沙市芙蓉区五一大道", r.getStringExtra("address"));
		assertEquals(1L, r.getLongExtra("cityid", 0));
		assertEquals(28.19380, r.getDoubleExtra("mars_latitude", 0), 1e-6);
		assertEquals(112.98250, r.getDoubleExtra("mars_longitude", 0), 1e-6);
		assertEquals(28.1972, r.getDoubleExtra("latitude", 0), 1e-4);
		assertEquals(112.9769, r.getDoubleExtra("longitude", 0), 1e-4);
		assertArrayEquals(new String[] { "芙蓉区", "天心区", "开福区", "岳麓区", "雨花区" }, r.getStringArrayExtra("areaList"));
	}

	@Test
	public void copyOpensTheCrosshairMap() {
		CopyOfAct_SelectLocation a = Robolectric.buildActivity(CopyOfAct_SelectLocation.class).setup().get();
		assertEquals(1, ((com.mapbar.android.maps.MapView) a.findViewById(R.id.locationMap)).getOverlays().size());
		assertEquals("请使用屏幕上的十字叉丝对准当前位置", ((TextView) a.findViewById(R.id.txtLocation)).getText().toString());
		a.findViewById(R.id.btnSetting).performClick();
		assertFalse(a.isFinishing());
	}
}
