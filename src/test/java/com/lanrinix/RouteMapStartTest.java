/*
 * Covers Act_RouteMap's start, from the cover screen handing over to it. With GPS on, a fix leads
 * to the address label, the area spinner, a route to the recommended lot 101 and the lot list.
 * With GPS off, the screen shows an alert whose retry goes on to locate once GPS is back. The last
 * test checks paging with the back key and the quit prompt; the waits poll getDoing as the busy
 * flag.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class RouteMapStartTest {
	@Test
	public void coverOpensTheRouteMapAndFinishes() {
		Act_Cover c = Robolectric.buildActivity(Act_Cover.class).setup().get();
		// The started activity is polled for rather than read at once.
		Intent next = Wait.until(() -> shadowOf(c).getNextStartedActivity());
		assertEquals(Act_RouteMap.class.getName(), next.getComponent().getClassName());
		assertTrue(c.isFinishing());
	}

	@Test
	public void startChecksUpdateLocatesRecommendsAndLists() {
		Act_RouteMap a = Device.routeMap(true).get();
		Device.giveFix(a, 28.19620, 112.97650);
		TextView location = a.findViewById(R.id.txtLocation);
		Wait.until(() -> location.getText().toString().startsWith("GPS:"));
		assertEquals("GPS:长沙市芙蓉区五一大道", location.getText().toString());
		// The cover image is hidden once the screen has located.
		assertEquals(View.GONE, a.findViewById(R.id.coverImage).getVisibility());
		ButtonSpinner areas = a.findViewById(R.id.search_by_area);
		assertEquals("所有商圈", areas.getText().toString());
		assertEquals(6, areas.getItemCount());

		MapView map = a.findViewById(R.id.route_MapView);
		Wait.until(() -> map.getOverlays().stream().anyMatch(o -> o instanceof RouteOverlay));
		// By the time the route overlay is drawn, lot 101 is the stored current parking.
		assertEquals(101L, new DT_AppData(a).getCurrentParking());

		Wait.until(() -> a.companyListView.getAdapter() != null && !a.getDoing()
				&& a.companyListView.getAdapter().getCount() > 0);
		assertEquals("五一广场地下停车场", Device.rowName(a.companyListView, 0));

		// 芙蓉区, the lot's own area
		areas.onItemSelected(1);
		// Selecting an area starts a reload at once, so getDoing is true before the wait.
		assertTrue(a.getDoing());
		Wait.until(() -> !a.getDoing());
		assertEquals("五一广场地下停车场", Device.rowName(a.companyListView, 0));
	}

	@Test
	public void gpsOffAsksToTurnItOnAndRetries() {
		Act_RouteMap a = Device.routeMap(false).get();
		AlertDialog d = Device.shownAlert();
		assertEquals("请打开GPS定位功能", shadowOf(d).getMessage().toString());
		assertEquals("退出", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// GPS is turned on before retry is pressed, so the retry can go on to locate.
		Device.gps(a, true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Device.giveFix(a, 28.19620, 112.97650);
		TextView location = a.findViewById(R.id.txtLocation);
		Wait.until(() -> location.getText().toString().startsWith("GPS:"));
	}

	@Test
	public void backShowsThePreviousPageThenAsksToQuitAndMoreOpensMore() {
		Act_RouteMap a = Device.routeMap(false).get();
		ViewFlipper f = a.findViewById(R.id.viewFlipper);
		// The map frame's settings button flips to page 1. Back returns to page 0, and a second
		// back from page 0 asks to quit.
		a.findViewById(R.id.layout_map_frame).findViewById(R.id.btnSetting).performClick();
		assertEquals(1, f.getDisplayedChild());
		Device.back(a);
		assertEquals(0, f.getDisplayedChild());
		Device.back(a);
		assertEquals("确认您要退出程序", Device.alertText());
		a.findViewById(R.id.btnMore).performClick();
		assertEquals(Act_More.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
