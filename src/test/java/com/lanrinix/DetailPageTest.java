/*
 * Tests the parking detail page shown in Act_WebView. The page itself is not run: each test calls
 * the "lanrinix" script interface by name, through Device.call, just as the page's script would.
 * It then checks the title, the WebView's url history, dialogs and the screens started. openDetail
 * stores the detail lot and starts the screen with the url extra. storeNearbyLots fills the local
 * lot list and stored location, which the SMS and navigation calls read. The file chooser tests
 * reach the chrome client's openFileChooser by reflection and answer the started screen.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.lanrinix.activity.Act_DiscoverCompany;
import com.lanrinix.activity.Act_WebView;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

/** J8: the parking detail page in Act_WebView; the page's part is its calls into the "lanrinix" interface. */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {
	static final double LAT = 28.19620, LNG = 112.97650;

	@Test
	public void detailKeepsItsHistoryAndForwardsTheLotBySms() throws Exception {
		// The lot must be in the local list; the forward button reads its name, address and point
		// from that list.
		ICompanyInfo lot = storeNearbyLots().get(0);
		String detail = "https://parking.example//phone/parkingdetail.jsp?cid=" + lot.getId();
		ActivityController<Act_WebView> c = openDetail(lot.getId(), detail);
		Act_WebView a = c.get();
		Object js = Device.page(a);
		assertEquals(detail, Device.lastUrl(a));

		Device.call(js, "setTitle", "停车场详情");
		assertEquals("停车场详情", ((TextView) a.findViewById(R.id.myTitle)).getText().toString());
		Device.call(js, "href", "phone/parkingimages.jsp?cid=" + lot.getId());
		// A relative href is resolved against the page service's base, not the detail url's own
		// host.
		assertEquals("https://so.parking-service.example/phone/parkingimages.jsp?cid=" + lot.getId(), Device.lastUrl(a));
		// Back first goes back in the page history, so the screen stays open.
		Device.back(a);
		assertEquals(detail, Device.lastUrl(a));
		assertFalse(a.isFinishing());

		Device.call(js, "alert", "已收藏");
		assertEquals("已收藏", Device.alertText());
		// setRight with 0 hides the title's right button; with 1 it shows the button with the
		// given label, and a tap forwards the lot by SMS.
		Device.call(js, "setRight", 0, "");
		assertEquals(View.GONE, a.findViewById(R.id.btnSetting).getVisibility());
		Device.call(js, "setRight", 1, "转发");
		a.findViewById(R.id.btnSetting).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		IDPoint mars = service().gps2mars(new IDPoint(lot.getLatitude() / 1e6, lot.getLongitude() / 1e6));
		// The conversion must move the latitude by more than 1e-5 degrees; if it didn't, the body
		// check would pass with unconverted coordinates.
		assertNotEquals(lot.getLatitude() / 1e6, mars.getLatitude(), 1e-5);
		// The map link uses the converted point's millionth values divided by 1e6, so it matches
		// the rounding the screen applies.
		assertEquals("我在" + lot.getName() + ",地址是:" + lot.getAddress() + ",查看地图:https://maps.google.com/maps?q="
				+ mars.getLatitudeE6() / 1e6 + "," + mars.getLongitudeE6() / 1e6, sms.getStringExtra("sms_body"));

		Device.call(js, "goback");
		// goback finishes the screen, even though the page has its own history.
		assertTrue(a.isFinishing());
	}

	@Test
	public void pageCallsOpenSmsNavigatorAndTheEditForm() throws Exception {
		ICompanyInfo lot = storeNearbyLots().get(0);
		DT_AppData d = new DT_AppData(RuntimeEnvironment.getApplication());
		d.setCurrentParking(lot.getId());
		Act_WebView a = openDetail(lot.getId(), "https://parking.example//phone/parkingdetail.jsp?cid=" + lot.getId()).get();
		Object js = Device.page(a);

		Device.call(js, "sendSMS", "13800138000", "一起来停车");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("smsto:13800138000", sms.getDataString());
		assertEquals("一起来停车", sms.getStringExtra("sms_body"));

		Device.call(js, "navigator");
		// The navigation link runs from the stored current location to the lot's coordinates,
		// which are divided from millionths into degrees.
		ILocation here = d.getCurrentLocation();
		assertEquals("http://maps.google.com/maps?saddr=" + here.getLatitude() + "," + here.getLongitude()
				+ "&daddr=" + lot.getLatitude() / 1e6 + "," + lot.getLongitude() / 1e6,
				shadowOf(a).getNextStartedActivity().getDataString());

		// A user is logged in first, and only then does editCompany open the edit form with the
		// lot id and the edit action.
		Device.logIn(1, "driver");
		Device.call(js, "editCompany", lot.getId());
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(Act_DiscoverCompany.class.getName(), edit.getComponent().getClassName());
		assertEquals(lot.getId(), edit.getLongExtra("companyId", 0));
		assertEquals("edit", edit.getStringExtra("action"));
	}

	@Test
	public void fileChooserHandsThePickedImageBackToThePage() throws Exception {
		Act_WebView a = openDetail(101, "https://parking.example//phone/parkingdetail.jsp?cid=101").get();
		Uri[] got = new Uri[1];
		// Item 1 is the gallery; the returned intent is the screen that was started for a result.
		Intent pick = openChooser(a, 1, uri -> got[0] = uri);
		File f = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked file's uri, taken from the result's data, must reach the page's callback
		// unchanged.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertEquals(Uri.fromFile(f), got[0]);
	}

	@Test
	public void aCancelledCameraAnswersThePageWithNoFileAndDropsItsRow() throws Exception {
		Act_WebView a = openDetail(101, "https://parking.example//phone/parkingdetail.jsp?cid=101").get();
		// got starts as Uri.EMPTY, so a null afterwards proves that the callback ran and was given
		// null.
		Uri[] got = { Uri.EMPTY };
		// External storage is mounted so that the camera path can make a media row for the photo.
		// That row is passed as EXTRA_OUTPUT.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = openChooser(a, 0, uri -> got[0] = uri);
		Uri row = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(got[0]);
		// On cancel, the row made for the photo must be deleted through the content resolver.
		assertTrue(shadowOf(a.getContentResolver()).getDeletedUris().contains(row));
	}

	@Test
	public void comingBackKeepsThePageAndItsHistory() throws Exception {
		ActivityController<Act_WebView> c = openDetail(101, "https://parking.example//phone/parkingdetail.jsp?cid=101");
		Device.call(Device.page(c.get()), "href", "phone/posts.jsp?cid=101");
		// Stopping and restarting the same instance must not reload the start url; the history
		// stays as it was.
		c.pause().stop().restart().start().resume();
		assertEquals("https://so.parking-service.example/phone/posts.jsp?cid=101", Device.lastUrl(c.get()));
		Device.back(c.get());
		assertEquals("https://parking.example//phone/parkingdetail.jsp?cid=101", Device.lastUrl(c.get()));
	}

	@Test
	public void recreationReloadsTheLastUrlOfItsHistory() throws Exception {
		ActivityController<Act_WebView> c = openDetail(101, "https://parking.example//phone/parkingdetail.jsp?cid=101");
		Device.call(Device.page(c.get()), "href", "phone/posts.jsp?cid=101");
		Bundle saved = new Bundle();
		c.saveInstanceState(saved);
		// A new instance, built from the same intent and the saved bundle, reloads the last url
		// and keeps the earlier entry to go back to.
		Act_WebView b = Robolectric.buildActivity(Act_WebView.class, c.getIntent()).setup(saved).get();
		assertEquals("https://so.parking-service.example/phone/posts.jsp?cid=101", Device.lastUrl(b));
		Device.back(b);
		assertEquals("https://parking.example//phone/parkingdetail.jsp?cid=101", Device.lastUrl(b));
		assertFalse(b.isFinishing());
	}

	/** Stores the lots near LAT/LNG in the local list as the list task does, and the location they were found from. */
	private static List<ICompanyInfo> storeNearbyLots() {
		IDallevioService s = service();
		// findCompany takes longitude before latitude.
		List<Long> ids = s.findCompany(1, LNG, LAT, "dist:1000", 0, 5);
		// 0L is boxed, so this removes the id value 0 from the list, not the first element.
		ids.remove(0L);
		List<ICompanyInfo> lots = s.getCompanyInfo(ids);
		// The lots and their parking info are saved the way the list task saves them.
		new DT_ParkingListDataUtil(RuntimeEnvironment.getApplication()).saveCompanyList(lots, s.getParkingInfo(ids), true);
		// The location is stored with a null address.
		Device.storeLocation(LAT, LNG, 1, null);
		return lots;
	}

	/** Opens the page's file chooser and picks its item (0 camera, 1 gallery); gives the screen started for it. */
	private static Intent openChooser(Act_WebView a, int item, ValueCallback<Uri> cb) throws Exception {
		Object chrome = shadowOf((WebView) a.findViewById(R.id.webView)).getWebChromeClient();
		// openFileChooser is found by name on the chrome client's own class and called with the
		// page's callback, as a page upload would.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		open.setAccessible(true);
		open.invoke(chrome, cb);
		// Clicking the item in the latest alert picks camera or gallery, and that choice starts
		// the screen returned below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Opens the detail page as a list row's tap (220) does. */
	private static ActivityController<Act_WebView> openDetail(long id, String url) {
		// The detail lot is stored in app data before the screen starts, so the screen can read it
		// at creation.
		new DT_AppData(RuntimeEnvironment.getApplication()).setDetailParking(id);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Act_WebView.class).putExtra("url", url);
		return Robolectric.buildActivity(Act_WebView.class, i).setup();
	}

	private static IDallevioService service() {
		// Unlike the other test files, this goes through getDallevio, not getRawDallevioService.
		return ServiceManager.getDallevio();
	}
}
