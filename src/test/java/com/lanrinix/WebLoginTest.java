/*
 * Robolectric tests that drive the login flow end to end. A click on the More screen's first
 * button starts Act_WebView on the login page, and the test then calls loginDone on the page's
 * JavaScript object through the Device helper. It then checks the user that DT_AppData returns and
 * the More screen's labels. The other tests start Act_WebView straight from an intent and check
 * three things: editCompany on a detail page goes through login first and then opens
 * Act_DiscoverCompany, and bad arguments or a plain-http login page leave no user stored and the
 * page open. Robolectric only records started activities, so each test builds the next activity
 * itself from the captured intent.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dallevio.data.IUserInfo;
import com.lanrinix.activity.Act_DiscoverCompany;
import com.lanrinix.activity.Act_MoreAbout;
import com.lanrinix.activity.Act_WebView;
import com.lanrinix.data.DT_AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J11: the web login page (its loginDone call into "lanrinix") and Act_MoreAbout's user entry and logout. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {
	/**
	 * The expected login address, compared character for character (double slash included) with
	 * the loaded URL and with the intent extra.
	 */
	static final String LOGIN = "https://service.example//phone/login.jsp";

	@Test
	public void loginDoneStoresTheUserTheMoreScreenShowsItAndLogsOut() throws Exception {
		ActivityController<Act_MoreAbout> more = Robolectric.buildActivity(Act_MoreAbout.class).setup();
		// The login button is child 0 of the my_buttons2 list, and this label is its logged-out
		// text.
		Button login = (Button) row(more.get(), R.id.my_buttons2, 0);
		assertEquals("登录", login.getText().toString());
		// The discover entry stays hidden until a user is stored.
		assertEquals(View.GONE, more.get().findViewById(R.id.my_discover).getVisibility());

		login.performClick();
		// The click only records the intent, so the web page is built by hand from it on the next
		// line but one.
		Intent open = shadowOf(more.get()).getNextStartedActivity();
		assertEquals(Act_WebView.class.getName(), open.getComponent().getClassName());
		Act_WebView web = Robolectric.buildActivity(Act_WebView.class, open).setup().get();
		assertEquals(LOGIN, Device.lastUrl(web));
		// the page signs in at the server and hands the app what it answered ("ticket|id")
		String[] answer = ServiceManager.getDallevio().loginUser("driver", "driver123").split("\\|");
		// loginDone takes name, id and ticket, while the server answers "ticket|id", hence the
		// swapped indexes: an answer "T9|42" gives id "42" and ticket "T9". Success returns true
		// and closes the page.
		assertEquals(true, Device.call(Device.page(web), "loginDone", "driver", answer[1], answer[0]));
		assertTrue(web.isFinishing());
		// Read through a new DT_AppData, so the check does not depend on any object the bridge
		// itself holds.
		IUserInfo u = new DT_AppData(web).getLoginUser();
		assertEquals(Long.parseLong(answer[1]), u.getId());
		assertEquals("driver", u.getName());

		// Runs the More screen's return-to-foreground callbacks, as when the web page closes over
		// it, so the screen reads the stored user again.
		more.pause().stop().restart().start().resume();
		assertEquals("当前用户:driver\n注销，重新登录", login.getText().toString());
		assertEquals(View.VISIBLE, more.get().findViewById(R.id.my_discover).getVisibility());
		// The second click logs out on the spot: the label returns, and the stored id drops to 0,
		// which these tests treat as no user.
		login.performClick();
		assertEquals("登录", login.getText().toString());
		assertEquals(0, new DT_AppData(web).getLoginUser().getId());
	}

	@Test
	public void loginBeforeEditingGoesOnToTheForm() throws Exception {
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), Act_WebView.class)
				.putExtra("url", "https://parking.example//phone/parkingdetail.jsp?cid=101");
		Act_WebView page = Robolectric.buildActivity(Act_WebView.class, detail).setup().get();
		// Editing while logged out opens the login page instead and carries start_discovering as
		// the step to take after login.
		Device.call(Device.page(page), "editCompany", 101L);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(LOGIN, open.getStringExtra("url"));
		assertEquals("start_discovering", open.getStringExtra("moreAction"));

		Act_WebView web = Robolectric.buildActivity(Act_WebView.class, open).setup().get();
		// Any well-formed id and ticket are accepted here, and the carried moreAction makes
		// loginDone start Act_DiscoverCompany before the page finishes.
		assertEquals(true, Device.call(Device.page(web), "loginDone", "driver", "1", "T1"));
		assertEquals(Act_DiscoverCompany.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	@Test
	public void invalidLoginDoneStoresNothing() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Act_WebView.class).putExtra("url", LOGIN);
		Act_WebView web = Robolectric.buildActivity(Act_WebView.class, open).setup().get();
		Object js = Device.page(web);
		// Rejected one by one: an id that is not a number, id 0, an empty name and an empty
		// ticket.
		assertEquals(false, Device.call(js, "loginDone", "driver", "abc", "T1"));
		assertEquals(false, Device.call(js, "loginDone", "driver", "0", "T1"));
		assertEquals(false, Device.call(js, "loginDone", "", "1", "T1"));
		assertEquals(false, Device.call(js, "loginDone", "driver", "1", ""));
		// None of the four calls stored a user or closed the page.
		assertEquals(0, new DT_AppData(web).getLoginUser().getId());
		assertFalse(web.isFinishing());
	}

	@Test
	public void aLoginPageOverPlainHttpCannotLogIn() throws Exception {
		// The same login address over http instead of https.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), Act_WebView.class).putExtra("url", LOGIN.replace("https:", "http:"));
		Act_WebView web = Robolectric.buildActivity(Act_WebView.class, open).setup().get();
		// loginDone refuses when the page was loaded over plain http, so nothing is stored.
		assertEquals(false, Device.call(Device.page(web), "loginDone", "driver", "1", "T1"));
		assertEquals(0, new DT_AppData(web).getLoginUser().getId());
		assertFalse(web.isFinishing());
	}

	/**
	 * Child i of the ViewGroup with the id list; null when i is past the last child.
	 */
	private static View row(android.app.Activity a, int list, int i) {
		return ((ViewGroup) a.findViewById(list)).getChildAt(i);
	}
}
