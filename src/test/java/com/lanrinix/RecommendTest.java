/*
 * Drives Act_RouteMapBaidu under Robolectric through its recommendation and map modes. Each test
 * first stores a device location through locatedAt, which also stores the Baidu-converted
 * position. Where a test needs lots, storeList saves a two-lot list. Both go into DT_AppData
 * before the activity is built, and the activity reads them from there. Some tests send command 40
 * to the built activity and wait for its toast or dialog; others start it with a "command" extra.
 * Route and marker checks read the activity's MapView through map, and assertRoute compares only a
 * route's first and last points.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.dallevio.data.IDPoint;
import com.dallevio.location.LocationUtil;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.lanrinix.activity.Act_CompanyList;
import com.lanrinix.activity.Act_RouteMapBaidu;
import com.lanrinix.data.DT_AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J5: the recommended lot and the route to it on Act_RouteMapBaidu. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	@Test
	public void theBestLotNearbyBecomesCurrentAndTheRouteRunsToIt() {
		// 80 m from 五一广场地下停车场 (101, recommended)
		DT_AppData d = locatedAt(28.19560, 112.97600, 1);
		// setup() runs create through resume, so the activity already sees the location stored
		// just above.
		Act_RouteMapBaidu a = Robolectric.buildActivity(Act_RouteMapBaidu.class).setup().get();
		// Clears earlier toasts so the wait below can match only the toast raised by this command.
		ShadowToast.reset();
		a.doCommand(40, null, null);
		// The command finishes asynchronously, and this toast marks its end; after it, the current
		// parking id has been stored.
		Wait.until(() -> "根据您当前的位置，为您找到了停车场".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(101, d.getCurrentParking());
		assertEquals("最佳推荐", ((TextView) a.findViewById(R.id.myTitle)).getText().toString());
		// The route can be drawn after the toast, so it is waited for separately and the first
		// non-null route is returned.
		List<GeoPoint> route = Wait.until(() -> Device.route(map(a)));
		// The route must start at the stored Baidu position and end at the Baidu point of the
		// recommended lot.
		assertRoute(d.getCurrentBaiduPosition(), Device.baidu(28.19620, 112.97650), route);

		// In this mode the settings button opens the company list screen.
		a.findViewById(R.id.btnSetting).performClick();
		assertEquals(Act_CompanyList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void nothingNearbyOffersToTryAgain() {
		// A location where the search is expected to find no lot, in city 3.
		DT_AppData d = locatedAt(27.82975, 112.94405, 3);
		Act_RouteMapBaidu a = Robolectric.buildActivity(Act_RouteMapBaidu.class).setup().get();
		a.doCommand(40, null, null);
		AlertDialog ask = Device.shownAlert();
		// The retry prompt carries the city and the coordinates passed to locatedAt.
		assertEquals("没找到合适的停车场，重试？\ncity:3,lat:27.82975,lng:112.94405", shadowOf(ask).getMessage().toString());
		// With nothing recommended, the current parking stays 0 and no route is drawn.
		assertEquals(0, d.getCurrentParking());
		assertNull(Device.route(map(a)));
		// Pressing retry runs the search again, which fails the same way, so a second alert
		// distinct from the first must appear.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog again = Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != ask ? ShadowAlertDialog.getLatestAlertDialog() : null);
		assertTrue(again.isShowing());
	}

	@Test
	public void showAllPutsTheStoredLotsOnTheMapAndShowRecommendedTakesThemOff() {
		// Location and list are both stored before the activity is built, because the
		// company_list_map command reads the stored list on start.
		locatedAt(28.19620, 112.97650, 1);
		storeList();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Act_RouteMapBaidu.class).putExtra("command", "company_list_map");
		Act_RouteMapBaidu a = Robolectric.buildActivity(Act_RouteMapBaidu.class, i).setup().get();
		assertEquals("地图模式", ((TextView) a.findViewById(R.id.myTitle)).getText().toString());
		// Each stored lot gets one marker, keyed by its id.
		assertEquals("{101=5, 102=6}", Device.markers(map(a)).toString());

		// The search button opens a dialog list whose first item switches back to the
		// recommendation, which takes the lot markers off.
		a.findViewById(R.id.btnSearch).performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_list);
		assertEquals("显示推荐", choices.getAdapter().getItem(0));
		choices.performItemClick(null, 0, 0);
		assertTrue(Device.markers(map(a)).isEmpty());
	}

	@Test
	public void comingBackToTheMapKeepsWhatTheUserChose() {
		locatedAt(28.19620, 112.97650, 1);
		storeList();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Act_RouteMapBaidu.class).putExtra("command", "company_list_map");
		ActivityController<Act_RouteMapBaidu> c = Robolectric.buildActivity(Act_RouteMapBaidu.class, i).setup();
		c.get().findViewById(R.id.btnSearch).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_list)).performItemClick(null, 0, 0);
		// Runs the activity from pause through resume without recreating it; the markers the user
		// cleared must stay cleared, so resuming must not redraw the stored list.
		c.pause().stop().restart().start().resume();
		assertTrue(Device.markers(map(c.get())).isEmpty());
	}

	@Test
	public void startedForTheCurrentRouteItDrawsTheRouteToTheCurrentParking() {
		DT_AppData d = locatedAt(28.19620, 112.97650, 1);
		storeList();
		// Lot 102 is made current directly, so the current_route command routes to it without any
		// search.
		d.setCurrentParking(102);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Act_RouteMapBaidu.class).putExtra("command", "current_route");
		Act_RouteMapBaidu a = Robolectric.buildActivity(Act_RouteMapBaidu.class, i).setup().get();
		List<GeoPoint> route = Wait.until(() -> Device.route(map(a)));
		// storeList holds Baidu coordinates, so lot 102's string is parsed as it is, with no
		// conversion.
		assertRoute(d.getCurrentBaiduPosition(), IDPoint.parse("28.2004,112.9864"), route);
	}

	/** Stores the location as FindLocationTask does (its Baidu position through LocationUtil). */
	private static DT_AppData locatedAt(double lat, double lng, long city) {
		DT_AppData d = Device.storeLocation(lat, lng, city, "推荐测试");
		// The Baidu position is stored on its own because the route checks compare the route's
		// start against it.
		d.setCurrentBaiduPosition(Device.baidu(lat, lng));
		return d;
	}

	/** A stored list of two lots (as GetCompanyListTask stores them, with their Baidu positions). */
	private static void storeList() {
		// Empties the stored list first so that only the two lots below are saved.
		DT_AppData d = new DT_AppData(RuntimeEnvironment.getApplication());
		d.clearCompanyList();
		List<ICompanyInfo> cl = new ArrayList<ICompanyInfo>();
		List<IParkingInfo> pl = new ArrayList<IParkingInfo>();
		String[] at = { "28.2021,112.9881", "28.2004,112.9864" };
		// Lot k gets id 101+k and price 500+100k, giving lot 101 at the first coordinate with 500
		// and lot 102 at the second with 600. Each parking entry is tied to its company by that
		// id.
		for (int k = 0; k < 2; k++) {
			ICompanyInfo c = new ICompanyInfo();
			c.setId(101 + k);
			c.setName("停车场" + k);
			c.setCoordinateInfo(at[k]);
			cl.add(c);
			IParkingInfo p = new IParkingInfo();
			p.setCompanyId(101 + k);
			p.setPrice1(500 + 100 * k);
			pl.add(p);
		}
		d.saveCompanyList(cl, pl, true);
	}

	private static MapView map(Act_RouteMapBaidu a) {
		return (MapView) a.findViewById(R.id.routeMap);
	}

	/**
	 * Only the endpoints are compared, in integer E6 units, so the points in between may be
	 * anything; an empty route would throw from route.get(0).
	 */
	private static void assertRoute(IDPoint from, IDPoint to, List<GeoPoint> route) {
		assertEquals(Arrays.asList(from.getLatitudeE6(), from.getLongitudeE6(), to.getLatitudeE6(), to.getLongitudeE6()),
				Arrays.asList(route.get(0).getLatitudeE6(), route.get(0).getLongitudeE6(),
						route.get(route.size() - 1).getLatitudeE6(), route.get(route.size() - 1).getLongitudeE6()));
	}
}
