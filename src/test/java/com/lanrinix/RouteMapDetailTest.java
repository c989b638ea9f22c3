/*
 * Exercises Act_RouteMap's parking-detail page, which is reached by tapping the row of seed lot
 * 101 in the list. openLot101, which RouteMapDiscoverTest also uses, starts the screen, logs in
 * and gives a GPS fix at the lot. It then waits out the recommendation before tapping the row, so
 * each test begins on a detail page whose name is filled. The tests then check the page's text,
 * the share SMS, remark posting against the service from ServiceManager, the edit button for user
 * 1, and survival across recreate.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RouteMapDetailTest {
	/** Starts the screen located at the seed lot 101, logged in as user (0: logged out), flips to the list and taps the lot's row. */
	static ActivityController<Act_RouteMap> openLot101(long userId, String userName) {
		// true starts the screen with GPS on, so it goes on to locate once a fix is given.
		ActivityController<Act_RouteMap> c = Device.routeMap(true);
		Act_RouteMap a = c.get();
		Device.logIn(userId, userName);
		Device.giveFix(a, 28.19620, 112.97650);
		// the recommendation that follows the fix ends by flipping to the map: let it end before the list is used
		MapView map = a.findViewById(R.id.route_MapView);
		Wait.until(() -> map.getOverlays().stream().anyMatch(o -> o instanceof RouteOverlay));
		ListView_ParkingLot list = a.companyListView;
		// Polls until the list has an adapter, no task is running and a row carries lot 101's
		// name, then yields that row's index; returning null keeps the wait going.
		int i = Wait.until(() -> {
			if (list.getAdapter() == null || a.getDoing()) return null;
			for (int r = 0; r < list.getAdapter().getCount(); r++)
				if ("五一广场地下停车场".equals(Device.rowName(list, r)))
					return r;
			return null;
		});
		// The map frame's settings button flips to the list page. The row click comes after that,
		// with a real row view and item id, as a touch would supply them.
		a.findViewById(R.id.layout_map_frame).findViewById(R.id.btnSetting).performClick();
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		TextView name = a.findViewById(R.id.parkingName);
		// The detail fills in asynchronously, and a non-empty name marks that it has loaded.
		Wait.until(() -> name.getText().length() > 0);
		return c;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void rowOpensDetailWithPricesTimesAndRemarkAuthors() {
		Act_RouteMap a = openLot101(0, null).get();
		// Child 2 of the flipper is the detail page.
		assertEquals(2, ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild());
		assertEquals("五一广场地下停车场", text(a.getWindow().getDecorView(), R.id.parkingName));
		assertEquals("地址：长沙市芙蓉区五一大道1号", text(a.getWindow().getDecorView(), R.id.parkingAddress));
		assertEquals("重点推荐\n停车费：5.0元/小时\n 0.0元/次\n全天封顶40.0元\n12小时封顶30.0元\n月保价格：全天600.0/月\n"
				+ "首小时5元，之后每小时5元", text(a.getWindow().getDecorView(), R.id.price));
		assertEquals("车位数：300个，类型：室内", text(a.getWindow().getDecorView(), R.id.capacity));
		assertEquals("星期一  08:00-10:00\n星期五  17:00-19:00\n", text(a.getWindow().getDecorView(), R.id.busyTimeDescription));
		assertEquals("星期日  00:00-06:00\n", text(a.getWindow().getDecorView(), R.id.invalidTimeDescription));
		LinearLayout remarks = a.findViewById(R.id.layoutRemark);
		// The seed remark by driver is the last child; a newly posted remark shows at child 0, as
		// the remark test checks.
		View last = remarks.getChildAt(remarks.getChildCount() - 1);
		assertEquals("用户：driver", text(last, R.id.userName));
		assertEquals("车位很多，入口在五一大道南侧。", text(last, R.id.postContent));
		// While logged out, the edit button stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.btnEditParking).getVisibility());

		a.findViewById(R.id.btnTellFriend).performClick();
		// Tell-a-friend starts an SMS compose intent whose body joins the lot's name, its address
		// and a link.
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("五一广场地下停车场,地址：长沙市芙蓉区五一大道1号,http://service.example/iphone/rukou.jsp?cid=3",
				sms.getStringExtra("sms_body"));
	}

	@Test
	public void remarkAsksToLogInThenRefusesEmptyTextThenPostsAndReloads() {
		Act_RouteMap a = openLot101(0, null).get();
		a.findViewById(R.id.btnPost).performClick();
		// While logged out, posting opens the login screen instead.
		assertEquals(Act_Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A fresh name for each run lets the registration pass and marks this run's remark. The
		// registration answer is pipe-separated, with the user id second.
		String name = "remarker" + System.nanoTime();
		String[] r = ServiceManager.getDallevio().registerUser(name, "pw").split("\\|");
		Device.logIn(Long.parseLong(r[1]), name);
		a.findViewById(R.id.btnPost).performClick();
		// Once logged in, posting with empty text shows this alert.
		assertEquals("您没输入任何内容！", Device.alertText());

		((EditText) a.findViewById(R.id.txtPostContent)).setText("晚上十点后免费 " + name);
		a.findViewById(R.id.btnPost).performClick();
		LinearLayout remarks = a.findViewById(R.id.layoutRemark);
		// After posting, the remarks reload; the wait matches child 0 by this run's name.
		Wait.until(() -> remarks.getChildCount() > 0 && text(remarks.getChildAt(0), R.id.postContent).endsWith(name));
		assertEquals("用户：" + name, text(remarks.getChildAt(0), R.id.userName));
	}

	@Test
	public void ownerEditsTheLotInTheDiscoverFrame() {
		Act_RouteMap a = openLot101(1, "driver").get();
		View edit = a.findViewById(R.id.btnEditParking);
		// Logged in as user 1, the edit button shows.
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		// Child 3 is the discover form, which editing reuses, filled with the lot's fields.
		assertEquals(3, ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild());
		View form = a.findViewById(R.id.layout_discovering);
		assertEquals("五一广场地下停车场", text(form, R.id.editName));
		assertEquals("长沙市芙蓉区五一大道1号", text(form, R.id.editAddress));
	}

	@Test
	public void detailComesBackWhenTheScreenIsRecreated() {
		ActivityController<Act_RouteMap> c = openLot101(0, null);
		// recreate destroys and rebuilds the activity. The flipper page and the lot must come
		// back, and the name reloads asynchronously.
		Act_RouteMap a = c.recreate().get();
		assertEquals(2, ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild());
		TextView name = a.findViewById(R.id.parkingName);
		Wait.until(() -> name.getText().length() > 0);
		assertEquals("五一广场地下停车场", name.getText().toString());
	}
}
