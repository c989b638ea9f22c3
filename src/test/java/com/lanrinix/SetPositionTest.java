/*
 * Robolectric tests of setting the user's own position by hand. On the route map the location
 * bar's select button puts the title bar and prompt into set-position mode. The left title button
 * backs out; the right one takes the map centre, looks up its address in the background and stores
 * the new location, city and area list, or alerts and keeps the old one when the server is down.
 * The select-location screen is also checked on its own: confirming returns the address, city id,
 * both coordinate forms and the areas, and a point without an address keeps it open.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.lanrinix.activity.Act_RouteMapBaidu;
import com.lanrinix.activity.Act_SelectLocation;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.BottomLocationView;
import com.lanrinix.view.TitleBar;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4, set my position by hand. */
@RunWith(RobolectricTestRunner.class)
public class SetPositionTest {
	// WGS-84, on 五一大道 (芙蓉区, 长沙) and on 建设中路 (芦淞区, 株洲) in the server's seed
	static final double LAT = 28.19650, LNG = 112.97750, ZZ_LAT = 27.83000, ZZ_LNG = 113.15000;

	@Test
	public void routeMapTakesTheMapCentreAsTheNewPosition() {
		// Seeds the stored location in GPS form with the matching map-coordinate position, then
		// logs in as user 1, before the activity is built, so the first text check reads them.
		Device.storeLocation(LAT, LNG, 1, "长沙市芙蓉区五一大道").setCurrentBaiduPosition(Device.baidu(LAT, LNG));
		Device.logIn(1, null);

		Act_RouteMapBaidu a = Robolectric.buildActivity(Act_RouteMapBaidu.class).setup().get();
		TitleBar title = a.findViewById(R.id.titleBar);
		BottomLocationView bar = a.findViewById(R.id.locationBar);
		TextView text = a.findViewById(R.id.txtLocation);
		assertEquals("GPS:长沙市芙蓉区五一大道", text.getText().toString());

		bar.getSelectButton().performClick();
		assertEquals("设置当前位置", title.title().getText().toString());
		assertEquals("请用屏幕中间十字叉丝确定位置", text.getText().toString());
		// The left title button cancels set-position mode without moving anything, so the GPS
		// address comes back.
		title.left().performClick();
		assertEquals("GPS:长沙市芙蓉区五一大道", text.getText().toString());

		bar.getSelectButton().performClick();
		IDPoint target = Device.baidu(ZZ_LAT, ZZ_LNG);
		MapView map = a.findViewById(R.id.routeMap);
		// Centres the map on the second seed point in map coordinates; GeoPoint takes integer
		// millionths of a degree, hence the E6 getters.
		map.getController().animateTo(new GeoPoint(target.getLatitudeE6(), target.getLongitudeE6()));
		title.right().performClick();
		// The address lookup runs in the background, so the text is polled until the new city
		// shows.
		Wait.until(() -> text.getText().toString().contains("株洲"));
		assertEquals("GPS:株洲市芦淞区建设中路", text.getText().toString());
		ILocation now = new DT_AppData(a).getCurrentLocation();
		assertEquals(2, now.getCityId());
		assertEquals("[芦淞区, 天元区]", new DT_AppData(a).getAreaList().toString());
		// A 0.0002-degree tolerance allows for the round trip from map coordinates back to the
		// stored GPS position.
		assertEquals(ZZ_LAT, now.getLatitude(), 0.0002);
		assertEquals(ZZ_LNG, now.getLongitude(), 0.0002);
	}

	@Test
	public void aFailedUpdateSaysSoAndKeepsThePosition() throws Exception {
		Device.storeLocation(LAT, LNG, 1, "长沙市芙蓉区五一大道").setCurrentBaiduPosition(Device.baidu(LAT, LNG));
		Device.logIn(1, null);
		Act_RouteMapBaidu a = Robolectric.buildActivity(Act_RouteMapBaidu.class).setup().get();
		((BottomLocationView) a.findViewById(R.id.locationBar)).getSelectButton().performClick();
		Device.serverDown(() -> {
			((TitleBar) a.findViewById(R.id.titleBar)).right().performClick();
			assertEquals("更新位置失败，请检查网络连接", shadowOf(Device.shownAlert()).getMessage().toString());
		});
		assertEquals("长沙市芙蓉区五一大道", new DT_AppData(a).getCurrentLocation().getAddress());
	}

	@Test
	public void selectLocationReturnsAddressCityAndBothPositions() {
		IDPoint mars = ServiceManager.getDallevio().gps2mars(new IDPoint(LAT, LNG));
		Intent i = new Intent().putExtra("lat", mars.getLatitude()).putExtra("lng", mars.getLongitude());
		Act_SelectLocation a = Robolectric.buildActivity(Act_SelectLocation.class, i).setup().get();
		Button confirm = a.findViewById(R.id.btnSetting);
		assertEquals("确认当前位置", confirm.getText().toString());
		Intent r = Device.confirmedPlace(a);
		assertEquals("长沙市芙蓉区五一大道", r.getStringExtra("address"));
		assertEquals(1L, r.getLongExtra("cityid", 0));
		assertEquals(mars.getLatitude(), r.getDoubleExtra("mars_latitude", 0), 0.000001);
		assertEquals(mars.getLongitude(), r.getDoubleExtra("mars_longitude", 0), 0.000001);
		assertEquals(LAT, r.getDoubleExtra("latitude", 0), 0.00001);
		assertEquals(LNG, r.getDoubleExtra("longitude", 0), 0.00001);
		assertEquals("芙蓉区", r.getStringArrayExtra("areaList")[0]);
		assertEquals(5, r.getStringArrayExtra("areaList").length);
	}

	@Test
	public void aPlaceWithNoAddressKeepsThePickerOpenWithAnAlert() {
		Intent i = new Intent().putExtra("lat", 30.0).putExtra("lng", 100.0);
		Act_SelectLocation a = Robolectric.buildActivity(Act_SelectLocation.class, i).setup().get();
		a.findViewById(R.id.btnSetting).performClick();
		assertEquals("获取地址信息错误，请稍后重试", shadowOf(Device.shownAlert()).getMessage().toString());
		assertFalse(a.isFinishing());
	}
}
