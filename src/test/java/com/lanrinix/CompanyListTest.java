/*
 * Tests the nearby-lot list screen against the live service, using a location stored the way the
 * locate task stores it. Most tests go through controller(). It stores the place and the city's
 * areas, builds the screen and waits until getDoing() is false, which means the first page has
 * loaded. Expected rows come from asking the server directly with the same city, point and filter
 * string, so each test compares screen and server order. Row text is read by asking the adapter
 * for fresh views, not the views on screen. This makes the check independent of scrolling.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallevio.data.IDPoint;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.lanrinix.activity.Act_CompanyList;
import com.lanrinix.activity.Act_Lanrinix;
import com.lanrinix.activity.Act_MoreAbout;
import com.lanrinix.activity.Act_WebView;
import com.lanrinix.data.DT_AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J6: the list of nearby lots on Act_CompanyList, for a stored location (五一广场, 长沙). */
@RunWith(RobolectricTestRunner.class)
public class CompanyListTest {
	/**
	 * A point in city 1, given in degrees; the detail url test below expects it in millionths
	 * (28.19620 → 28196200).
	 */
	static final double LAT = 28.19620, LNG = 112.97650;

	@Test
	public void rowsComeFromTheServerAndTheLastRowLoadsTheNextPage() {
		Act_CompanyList a = open(LAT, LNG, 1);
		ListView list = (ListView) a.findViewById(R.id.parkingList);
		// dist:500|sort:1 is the filter the screen uses by default; the sort test below switches
		// it to sort:0.
		List<String> all = serverNames(1, LAT, LNG, "dist:500|sort:1");
		assertTrue(all.size() > 5);
		// A page holds five lots, followed by one extra row with the loading text; this is why the
		// refresh test counts 6 rows.
		List<String> first = new ArrayList<String>(all.subList(0, 5));
		first.add("正在加载更多结果");
		assertEquals(first, names(list));

		// Each pass selects the last row, which asks for the next page. Idling the main looper for
		// 100 ms lets the posted load start before waiting for it to finish. The loop ends when no
		// loading row is left, that is, once every server row is shown.
		while (names(list).contains("正在加载更多结果")) {
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Wait.until(() -> !a.getDoing());
		}
		assertEquals(all, names(list));
		View row = row(list, all.indexOf("中山路停车场"));
		// One row is checked field by field, using its distance and price text.
		assertEquals("距离380米, 有空车位", text(row, R.id.itemDistance));
		assertEquals("3元/小时, 封顶15元", text(row, R.id.itemPrice));
	}

	@Test
	public void tappingARowMakesItCurrentAndOpensItsDetailPage() {
		Act_CompanyList a = open(LAT, LNG, 1);
		ListView list = (ListView) a.findViewById(R.id.parkingList);
		// Position 1 is the second lot. Its list id and its server id are read separately, so the
		// test can check that the click stores the server id.
		long id = list.getItemIdAtPosition(1);
		long cid = Device.serverIds(1, LAT, LNG, "dist:500|sort:1").get(1);
		list.performItemClick(row(list, 1), 1, id);
		DT_AppData d = new DT_AppData(a);
		assertEquals(cid, d.getCurrentParking());
		assertEquals(1, d.getCurrentIndex());
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_WebView.class.getName(), page.getComponent().getClassName());
		// The detail url carries the stored location as integer millionths of a degree: 28.19620
		// becomes 28196200 and 112.97650 becomes 112976500.
		assertEquals("https://so.parking.example//phone/parkingdetail.jsp?cid=" + cid + "&lat=28196200&lng=112976500",
				page.getStringExtra("url"));
	}

	@Test
	public void anotherSortPickedInTheDialogReloadsTheList() {
		Act_CompanyList a = open(LAT, LNG, 1);
		ListView list = (ListView) a.findViewById(R.id.parkingList);
		a.findViewById(R.id.sort_method).performClick();
		// The sort button opens a dialog whose list holds the sort choices; item 1 is the distance
		// sort.
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinner_list);
		assertEquals("按距离", choices.getAdapter().getItem(1));
		choices.performItemClick(null, 1, 1);
		// Picking a choice starts a reload at once, so getDoing() is already true before the wait.
		assertTrue(a.getDoing());
		Wait.until(() -> !a.getDoing());
		assertEquals("按距离", ((TextView) a.findViewById(R.id.sort_method)).getText().toString());
		assertEquals(serverNames(1, LAT, LNG, "dist:500|sort:0").subList(0, 5), names(list).subList(0, 5));
		assertEquals("五一广场地下停车场", names(list).get(0));
		// The new filter is kept in app data as filter_state; the distance sort stores "0,1,0".
		assertEquals("0,1,0", new DT_AppData(a).getPropertyValue("filter_state"));
	}

	@Test
	public void itReloadsForTheNewPlaceWhenAMapScreenAsks() {
		ActivityController<Act_CompanyList> c = controller(LAT, LNG, 1);
		DT_AppData d = new DT_AppData(c.get());
		// The new place is in city 2 and is stored while the screen is paused. The reload is
		// triggered only through should_reload_parkinglist, which is set just before the restart.
		Device.storeLocation(27.83000, 113.15000, 2, "列表测试");
		d.setLong("should_reload_parkinglist", 1);
		c.pause().stop().restart().resume();
		// Resuming clears the flag back to 0 and starts a reload for the newly stored place.
		assertEquals(0, d.getLong("should_reload_parkinglist"));
		Wait.until(() -> !c.get().getDoing());
		ListView list = (ListView) c.get().findViewById(R.id.parkingList);
		assertEquals(serverNames(2, 27.83000, 113.15000, "dist:500|sort:1"), names(list));
		assertTrue(names(list).contains("株洲建设中路停车场"));
		// distances are measured from the new place
		ICompanyInfo first = ServiceManager.getRawDallevioService()
				.getCompanyInfo(Device.serverIds(2, 27.83000, 113.15000, "dist:500|sort:1").subList(0, 1)).get(0);
		// The server gives coordinates in millionths, so they are divided by 1e6 before the
		// distance in metres is measured from the new point. The row must begin with that
		// distance, rounded by %.0f.
		double m = IDPoint.gps2m(27.83000, 113.15000, first.getLatitude() / 1e6, first.getLongitude() / 1e6);
		assertTrue(text(row(list, 0), R.id.itemDistance).startsWith("距离" + String.format("%.0f", m) + "米"));
	}

	@Test
	public void anEmptyFirstPageShowsTheTasksMessage() {
		// At this point the server has no lots, so the first page is empty and the screen shows
		// the task's "no data" message.
		open(28.17500, 112.94500, 1);
		assertEquals("抱歉，非市中心区暂无数据。", Device.alertText());
	}

	@Test
	public void aFailedLoadSaysSoAndNotThatThereAreNoLots() throws Exception {
		Device.storeLocation(LAT, LNG, 1, "列表测试");
		// While the service is swapped for one that fails every call, the screen must show the
		// network failure message, not the "no data" one.
		Device.serverDown(() -> {
			Robolectric.buildActivity(Act_CompanyList.class).setup();
			assertEquals("获取数据失败，请检查网络连接", Wait.until(Device::alertText));
		});
	}

	@Test
	public void bottomAndTitleButtonsDoTheirCommands() {
		Act_CompanyList a = open(LAT, LNG, 1);
		// Clearing the login user is what makes the discover button open the web page with the
		// start_discovering action below.
		new DT_AppData(a).setLoginUser(null);
		a.findViewById(R.id.btnRefresh).performClick();
		assertTrue(a.getDoing());
		Wait.until(() -> !a.getDoing());
		// After a refresh there are five lots plus the loading row.
		assertEquals(6, ((ListView) a.findViewById(R.id.parkingList)).getCount());

		a.findViewById(R.id.btnDiscover).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_WebView.class.getName(), login.getComponent().getClassName());
		assertEquals("start_discovering", login.getStringExtra("moreAction"));
		a.findViewById(R.id.btnMore).performClick();
		assertEquals(Act_MoreAbout.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btnSetting).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_Lanrinix.class.getName(), map.getComponent().getClassName());
		assertEquals("company_list_map", map.getStringExtra("command"));
		a.findViewById(R.id.btnSearch).performClick();
		assertEquals("recommended_map", shadowOf(a).getNextStartedActivity().getStringExtra("command"));
	}

	@Test
	public void backAsksBeforeQuittingAndCancelKeepsTheList() {
		Act_CompanyList a = open(LAT, LNG, 1);
		// Device.back returns true when the screen handles the key itself; here it does so by
		// showing the exit question instead of finishing.
		assertTrue(Device.back(a));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认您要退出程序", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the looper lets the dialog close before the test checks that it is gone and that
		// the screen did not finish.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(a.isFinishing());
	}

	/** Stores the location as FindLocationTask does, opens the list and waits for its first page. */
	private static ActivityController<Act_CompanyList> controller(double lat, double lng, long city) {
		// Storing the place without the city's area list would leave app data unlike what the
		// locate task writes, so the areas are copied from the server's list for that city.
		Device.storeLocation(lat, lng, city, "列表测试")
				.setAreaList(ServiceManager.getRawDallevioService().getCityArea(city).toArray(new String[0]));
		ActivityController<Act_CompanyList> c = Robolectric.buildActivity(Act_CompanyList.class).setup();
		// The wait blocks until the first page has loaded, so every test starts with rows already
		// shown.
		Wait.until(() -> !c.get().getDoing());
		return c;
	}

	private static Act_CompanyList open(double lat, double lng, long city) {
		return controller(lat, lng, city).get();
	}

	/** The names of the lots the server lists for the place and filter, in its order. */
	private static List<String> serverNames(long city, double lat, double lng, String filter) {
		// Uses the raw service, so the expected names come straight from the server.
		IDallevioService srv = ServiceManager.getRawDallevioService();
		List<String> names = new ArrayList<String>();
		// Device.serverIds drops the server's last entry before names are looked up, and the order
		// of the ids is kept.
		for (ICompanyInfo c : srv.getCompanyInfo(Device.serverIds(city, lat, lng, filter)))
			names.add(c.getName());
		return names;
	}

	private static View row(ListView list, int i) {
		// Passing null as the convertView makes the adapter build a new view for position i, so
		// any row can be read whether it is on screen or not.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// getCount includes the loading row, so its text shows up in the names, and the paging
		// loop above relies on that.
		for (int i = 0; i < list.getCount(); i++)
			names.add(Device.rowName(list, i));
		return names;
	}
}
