package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.lanrinix.view.spinner.ButtonSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class RouteMapSetPositionTest {
	@Test
	public void positionSetByHandShowsAreasRouteAndList() {
		Act_RouteMap a = Device.routeMap(false).get();
		a.findViewById(R.id.btnSelectLocation).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Act_SelectLocation.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(4000, r.requestCode);

		Intent place = new Intent();
		place.putExtra("address", "长沙市开福区中山路");
		place.putExtra("cityid", 1L);
		place.putExtra("latitude", 28.20000);
		place.putExtra("longitude", 112.97600);
		place.putExtra("mars_latitude", 28.19730);
		place.putExtra("mars_longitude", 112.98080);
		place.putExtra("areaList", new String[] { "芙蓉区", "天心区", "开福区", "岳麓区", "雨花区" });
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, place);

		assertEquals("设置:长沙市开福区中山路", ((TextView) a.findViewById(R.id.txtLocation)).getText().toString());
		assertEquals(6, ((ButtonSpinner) a.findViewById(R.id.search_by_area)).getItemCount());
		MapView map = a.findViewById(R.id.route_MapView);
		Wait.until(() -> map.getOverlays().stream().anyMatch(o -> o instanceof RouteOverlay));
		ListView_ParkingLot list = a.companyListView;
		Wait.until(() -> list.getAdapter() != null && !a.getDoing() && list.getAdapter().getCount() > 0);
		assertTrue(Device.rowName(list, 0).startsWith("中山路停车场"));
	}
}
