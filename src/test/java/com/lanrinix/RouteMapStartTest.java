package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.spinner.ButtonSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class RouteMapStartTest {
	private static Act_RouteMap start(boolean gpsOn) {
		ActivityController<Act_RouteMap> c = Robolectric.buildActivity(Act_RouteMap.class);
		shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		return c.setup().get();
	}

	/** Waits for the locate task to listen, then gives it a GPS fix. */
	private static void giveFix(Act_RouteMap a, double lat, double lng) {
		ShadowLocationManager slm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
		Wait.until(() -> !slm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		slm.simulateLocation(l);
	}

	private static String rowName(Act_RouteMap a, int i) {
		View v = a.companyListView.getAdapter().getView(i, null, a.companyListView);
		return ((TextView) v.findViewById(R.id.itemName)).getText().toString();
	}

	@Test
	public void coverOpensTheRouteMapAndFinishes() {
		Act_Cover c = Robolectric.buildActivity(Act_Cover.class).setup().get();
		Intent next = Wait.until(() -> shadowOf(c).getNextStartedActivity());
		assertEquals(Act_RouteMap.class.getName(), next.getComponent().getClassName());
		assertTrue(c.isFinishing());
	}

	@Test
	public void startChecksUpdateLocatesRecommendsAndLists() {
		Act_RouteMap a = start(true);
		giveFix(a, 28.19620, 112.97650);
		TextView location = a.findViewById(R.id.txtLocation);
		Wait.until(() -> location.getText().toString().startsWith("GPS:"));
		assertEquals("GPS:长沙市芙蓉区五一大道", location.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.coverImage).getVisibility());
		ButtonSpinner areas = a.findViewById(R.id.search_by_area);
		assertEquals("所有商圈", areas.getText().toString());
		assertEquals(6, areas.getItemCount());

		MapView map = a.findViewById(R.id.route_MapView);
		Wait.until(() -> map.getOverlays().stream().anyMatch(o -> o instanceof RouteOverlay));
		assertEquals(101L, new DT_AppData(a).getCurrentParking());

		Wait.until(() -> a.companyListView.getAdapter() != null && !a.getDoing()
				&& a.companyListView.getAdapter().getCount() > 0);
		assertEquals("五一广场地下停车场", rowName(a, 0));

		areas.onItemSelected(3);
		assertTrue(a.getDoing());
		Wait.until(() -> !a.getDoing());
		assertEquals("五一广场地下停车场", rowName(a, 0));
	}

	@Test
	public void gpsOffAsksToTurnItOnAndRetries() {
		Act_RouteMap a = start(false);
		AlertDialog d = Wait.until(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("请打开GPS定位功能", shadowOf(d).getMessage().toString());
		assertEquals("退出", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		giveFix(a, 28.19620, 112.97650);
		TextView location = a.findViewById(R.id.txtLocation);
		Wait.until(() -> location.getText().toString().startsWith("GPS:"));
	}

	@Test
	public void backShowsThePreviousPageThenAsksToQuitAndMoreOpensMore() {
		Act_RouteMap a = start(false);
		ViewFlipper f = a.findViewById(R.id.viewFlipper);
		a.findViewById(R.id.layout_map_frame).findViewById(R.id.btnSetting).performClick();
		assertEquals(1, f.getDisplayedChild());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, f.getDisplayedChild());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认您要退出程序", shadowOf(d).getMessage().toString());
		a.findViewById(R.id.btnMore).performClick();
		assertEquals(Act_More.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
