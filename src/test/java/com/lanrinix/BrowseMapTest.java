/*
 * Checks Act_Lanrinix's map and list screens after a GPS fix against the same data fetched
 * straight from the server. Each test starts with located or locatedAt, which builds the activity,
 * gives the fix and waits until the company list has loaded and no load is running. The tests then
 * press the map bar's buttons, pick from the distance dialog or tap list rows. They read the shown
 * state back through a new DT_AppData on the same activity and through Device's views of the map's
 * markers and route. The expected ids, names and prices come from Device.serverIds and the raw
 * service, so the index of a lot in ids must match the index the screen keeps.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.lanrinix.activity.Act_Lanrinix;
import com.lanrinix.activity.Act_WebView;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.spinner.ButtonSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J7: browsing the lots on Act_Lanrinix's map after it located the device (五一广场, 长沙). */
@RunWith(RobolectricTestRunner.class)
public class BrowseMapTest {
	/**
	 * The fix used by most tests; the expected labels, ids and lot 106's bubble text below hold
	 * for the lots the server returns around this point.
	 */
	static final double LAT = 28.19620, LNG = 112.97650;
	/**
	 * The alert shown when previous is pressed at the first lot or next at the last one.
	 */
	static final String NO_MORE = "附近无更多停车场，请扩大搜索距离。";

	@Test
	public void nextAndPreviousWalkTheListShowingEachLotsBubbleAndRoute() {
		Act_Lanrinix a = locatedAt(LAT, LNG);
		DT_AppData d = new DT_AppData(a);
		ILocation loc = d.getCurrentLocation();
		// Fetched with the parameters the screen is expected to use for its first view, 500 m and
		// sort:1, so ids.get(i) must be the lot the screen shows at index i.
		List<Long> ids = Device.serverIds(loc.getCityId(), loc.getLatitude(), loc.getLongitude(), "dist:500|sort:1");
		List<ICompanyInfo> lots = ServiceManager.getRawDallevioService().getCompanyInfo(ids);
		List<IParkingInfo> prices = ServiceManager.getRawDallevioService().getParkingInfo(ids);
		View frame = a.findViewById(R.id.frame_routemap);
		MapView map = (MapView) frame.findViewById(R.id.routeMap);

		Map<String, String> labels = Device.markers(map);
		// Only the first five lots carry markers, keyed by lot id and in the same order as ids.
		assertEquals(strings(ids.subList(0, 5)), new ArrayList<String>(labels.keySet()));
		assertEquals("3", labels.get("106"));
		assertEquals("5", labels.get("101"));

		// At index 0 previous has nowhere to go, so it alerts instead of moving.
		frame.findViewById(R.id.btnPrevious).performClick();
		assertEquals(NO_MORE, Device.alertText());
		for (int i = 0; i < ids.size(); i++) {
			// Index 0 is already shown after locating; each later step presses next and waits
			// until any page load has finished.
			if (i > 0) {
				frame.findViewById(R.id.btnNext).performClick();
				Wait.until(() -> !a.getDoing());
			}
			assertEquals(i, d.getCurrentIndex());
			assertEquals((long) ids.get(i), d.getCurrentParking());
			assertEquals(lots.get(i).getName(), text(a, R.id.map_bubbleTitle));
			IDPoint lot = IDPoint.parse(coordinates(d, ids.get(i)));
			// The route is drawn asynchronously; its last point must equal the lot's stored Baidu
			// position in E6 units.
			List<GeoPoint> route = Wait.until(() -> Device.route(map));
			assertEquals(lot.getLatitudeE6(), route.get(route.size() - 1).getLatitudeE6());
			assertEquals(lot.getLongitudeE6(), route.get(route.size() - 1).getLongitudeE6());
			assertTrue(Device.markers(map).containsKey(String.valueOf(ids.get(i))));
			// Only lot 106 checks this; its bubble shows the distance from the fix to this point,
			// rounded to whole metres.
			double m = IDPoint.gps2m(loc.getLatitude(), loc.getLongitude(), 28.19950, 112.97550);
			if (ids.get(i) == 106)
				assertEquals("距离" + String.format("%.0f", m) + "米, 3元/小时, 封顶20元", text(a, R.id.map_bubbleText));
			// The recommend badge is shown when the server's recommend value is above 0 and gone
			// otherwise.
			assertEquals(prices.get(i).getRecommend() > 0 ? View.VISIBLE : View.GONE,
					a.findViewById(R.id.map_bubbleRecommend).getVisibility());
		}

		// the map bar's navigator leads to the lot shown
		frame.findViewById(R.id.btnNavigator).performClick();
		ICompanyInfo last = lots.get(ids.size() - 1);
		String directions = shadowOf(a).getNextStartedActivity().getDataString();
		// The directions end with the lot's position in degrees, from the microdegree fields
		// divided by 1e6: 28199500 gives 28.1995.
		assertTrue(directions, directions.endsWith("&daddr=" + last.getLatitude() / 1e6 + "," + last.getLongitude() / 1e6));

		// Next pressed on the last lot alerts, and the index stays at the end.
		frame.findViewById(R.id.btnNext).performClick();
		Wait.until(() -> !a.getDoing());
		assertEquals(NO_MORE, Device.alertText());
		assertEquals(ids.size() - 1, d.getCurrentIndex());

		// Tapping the bubble opens the detail page with the shown lot's id as cid.
		a.findViewById(R.id.bubble_background).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_WebView.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("url");
		assertTrue(url, url.startsWith("https://parking.example//phone/parkingdetail.jsp?cid=" + ids.get(ids.size() - 1) + "&lat="));
	}

	@Test
	public void aFailedLoadOfTheNextPageSaysSoAndNotThatThereAreNoMore() throws Exception {
		Act_Lanrinix a = locatedAt(LAT, LNG);
		View frame = a.findViewById(R.id.frame_routemap);
		// Four presses reach index 4, the last of the five first-page lots, so the fifth press
		// needs the next page.
		for (int i = 0; i < 4; i++)
			frame.findViewById(R.id.btnNext).performClick();
		// With the server unreachable that load fails, and the alert must name the network error
		// rather than NO_MORE.
		Device.serverDown(() -> {
			frame.findViewById(R.id.btnNext).performClick();
			Wait.until(() -> !a.getDoing());
			assertEquals("获取数据失败，请检查网络连接", Device.alertText());
		});
		// The failed load leaves the index at 4 instead of moving on.
		assertEquals(4, new DT_AppData(a).getCurrentIndex());
	}

	@Test
	public void anotherDistanceInTheTitleReloadsAndBothViewsShowIt() {
		Act_Lanrinix a = locatedAt(LAT, LNG);
		DT_AppData d = new DT_AppData(a);
		TextView distance = (TextView) a.findViewById(R.id.frame_routemap).findViewById(R.id.btnSearch);
		assertEquals("附近500米", distance.getText().toString());
		distance.performClick();
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_list);
		// Picks choice 1 in the distance dialog, which the checks below expect to be 1000 m.
		choices.performItemClick(null, 1, 1);
		// The reload starts right away, so doing is already true just after the pick.
		assertTrue(a.getDoing());
		// Also waits for the index to reset to 0 on the new list.
		Wait.until(() -> !a.getDoing() && d.getCurrentIndex() == 0);
		assertEquals(1, d.getCurrentDistance());
		assertEquals("附近1000米", distance.getText().toString());
		// The list screen's own distance spinner must show the same choice as the map title.
		assertEquals("附近1000米", ((ButtonSpinner) a.findViewById(R.id.nearby_distance)).getText().toString());
		ILocation here = d.getCurrentLocation();
		List<String> firstPage = strings(Device.serverIds(here.getCityId(), here.getLatitude(), here.getLongitude(), "dist:1000|sort:1")
				.subList(0, 5));
		MapView map = (MapView) a.findViewById(R.id.frame_routemap).findViewById(R.id.routeMap);
		assertEquals(firstPage, new ArrayList<String>(Device.markers(map).keySet()));
		// The seed data puts lot 107 on this first page.
		assertTrue(firstPage.contains("107"));
	}

	@Test
	public void anEmptyFirstPageSaysThereIsNoDataHere() {
		// A fix that resolves to city 3, where the first page comes back empty.
		Act_Lanrinix a = locatedAt(27.82975, 112.94405);
		assertEquals(3, new DT_AppData(a).getCurrentLocation().getCityId());
		View list = a.findViewById(R.id.frame_resultlist);
		assertEquals(View.VISIBLE, list.findViewById(R.id.errorMessage).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.parkingList).getVisibility());
		assertEquals("抱歉，非市中心区暂无数据。", text(a, R.id.messageText));
		assertEquals("抱歉，非市中心区暂无数据。", text(a, R.id.map_bubbleTitle));
		// -1 means no lot is selected.
		assertEquals(-1, new DT_AppData(a).getCurrentIndex());
	}

	/** J5 on this screen: the detail page's "current_route" shows the lot that page was opened for. */
	@Test
	public void theMapScreensCurrentRouteGoesToTheLotOpenedFromItsList() throws Exception {
		// Keeps the controller so the activity can be paused, handed a new intent and resumed
		// later.
		ActivityController<Act_Lanrinix> c = located(LAT, LNG);
		Act_Lanrinix a = c.get();
		DT_AppData d = new DT_AppData(a);
		assertEquals(0, d.getCurrentIndex());
		a.findViewById(R.id.frame_routemap).findViewById(R.id.btnSetting).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.frame_resultlist).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.frame_resultlist).findViewById(R.id.parkingList);
		// scrolled to its end, the list loads its second page; a lot there is tapped
		list.setSelection(list.getCount() - 1);
		// Lets the list's scroll handling run so it can start loading the next page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Wait.until(() -> !a.getDoing());
		// Position 5 is the first lot of the second page, since the first page holds indexes 0 to
		// 4.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, list.getItemIdAtPosition(5));
		long lot = d.getCurrentParking();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertTrue(detail.getStringExtra("url").contains("cid=" + lot + "&"));

		// the detail page's showRoute brings the map screen back with "current_route"
		c.pause().stop();
		// The detail page is built from the very intent the list sent.
		Act_WebView page = Robolectric.buildActivity(Act_WebView.class, detail).setup().get();
		// Calls the page's showRoute, which must start the map screen and finish the page.
		Device.call(Device.page(page), "showRoute");
		Intent back = shadowOf(page).getNextStartedActivity();
		assertEquals(Act_Lanrinix.class.getName(), back.getComponent().getClassName());
		assertTrue(page.isFinishing());
		// The intent reaches the same activity instance, as it would if that activity were brought
		// back to the front, before restart and resume.
		c.newIntent(back);
		c.restart().resume();
		assertEquals(View.VISIBLE, a.findViewById(R.id.frame_routemap).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.frame_resultlist).getVisibility());
		// The map returns to the lot tapped in the list, index 5.
		assertEquals(5, d.getCurrentIndex());
		ICompanyInfo shown = new ICompanyInfo();
		d.loadCompanyData(lot, shown, null);
		assertEquals(shown.getName(), ((TextView) a.findViewById(R.id.map_bubbleTitle)).getText().toString());
		MapView map = (MapView) a.findViewById(R.id.frame_routemap).findViewById(R.id.routeMap);
		List<GeoPoint> route = Wait.until(() -> Device.route(map));
		// The route must run from the current Baidu position to the lot's stored coordinates.
		IDPoint from = d.getCurrentBaiduPosition(), to = IDPoint.parse(shown.getCoordinateInfo());
		assertEquals(from.getLatitudeE6(), route.get(0).getLatitudeE6());
		assertEquals(to.getLongitudeE6(), route.get(route.size() - 1).getLongitudeE6());
	}

	/** Starts the map screen, gives the GPS fix once it listens and waits for the list to load. */
	private static Act_Lanrinix locatedAt(double lat, double lng) {
		return located(lat, lng).get();
	}

	private static ActivityController<Act_Lanrinix> located(double lat, double lng) {
		ActivityController<Act_Lanrinix> c = Robolectric.buildActivity(Act_Lanrinix.class).setup();
		Act_Lanrinix a = c.get();
		Device.giveFix(a, lat, lng);
		DT_AppData d = new DT_AppData(a);
		// Both conditions must hold before a test goes on: the list's loaded flag is 1 and no load
		// is running.
		Wait.until(() -> d.getLong("company_list_loaded") == 1 && !a.getDoing());
		return c;
	}

	/** The lot's position on the Baidu map, as the stored list keeps it. */
	private static String coordinates(DT_AppData d, long id) {
		ICompanyInfo c = new ICompanyInfo();
		// The null third argument is passed as it is; only the filled ICompanyInfo is read.
		d.loadCompanyData(id, c, null);
		return c.getCoordinateInfo();
	}

	private static String text(Act_Lanrinix a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> strings(List<Long> ids) {
		List<String> s = new ArrayList<String>();
		for (Long id : ids)
			s.add(String.valueOf(id));
		return s;
	}
}
