/*
 * Robolectric tests for the lot-editing form Act_DiscoverCompany. Each test creates a lot directly
 * on the server with addLot, then opens the form the way the detail page does. It drives the
 * form's update buttons and reads the server back, both raw and through the app's cached lookups.
 * The helpers chain in order: start logs user 1 in and launches the form, openEdit waits for edit
 * mode, and press clicks a button and waits for the success toast. All tests share one server, so
 * each lot name ends with System.nanoTime() to keep lots apart.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.caucho.hessian.client.HessianProxyFactory;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.dorrafen.dallevio.IParkingInfo;
import com.lanrinix.activity.Act_DiscoverCompany;
import com.lanrinix.activity.Act_MoreAbout;
import com.lanrinix.activity.LanrinixActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EditPlaceTest {

	@Test
	public void editModeUpdatesTheNameAndThePriceOfTheLot() {
		// The nanoTime suffix keeps this lot's name distinct from lots left by earlier runs on the
		// shared server.
		long id = addLot("编辑测试停车场" + System.nanoTime());
		Act_DiscoverCompany a = openEdit(id).get();
		// A hidden submit button means the lot loaded and the form switched to edit mode, where
		// each part has its own update button.
		assertEquals(View.GONE, a.findViewById(R.id.btnSubmit).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.updateName).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.updatePrice).getVisibility());
		// addLot stored price1 500 and priceMore 200, and the form shows them as "5.0" and "2.0":
		// the stored prices are hundredths.
		assertEquals("5.0", text(a, R.id.editPrice1));
		assertEquals("2.0", text(a, R.id.editPriceMore));
		// addLot sets only monthPrice3 (30000), and with that the spinner comes up on 夜间.
		assertEquals("夜间", ((Spinner) a.findViewById(R.id.monthSpinner)).getSelectedItem());

		String renamed = "改名测试停车场" + System.nanoTime();
		((EditText) a.findViewById(R.id.editName)).setText(renamed);
		// The name is sent before the price is edited, so each button's request carries only its
		// own part.
		press(a, R.id.updateName);
		((EditText) a.findViewById(R.id.editPrice1)).setText("7.5");
		press(a, R.id.updatePrice);

		IDallevioService srv = ServiceManager.getRawDallevioService();
		assertEquals(renamed, srv.getCompanyInfo(SubmitPlaceTest.ids(id)).get(0).getName());
		IParkingInfo p = srv.getParkingInfo(SubmitPlaceTest.ids(id)).get(0);
		// The "7.5" typed into the form arrives at the server as 750, on the same hundredths
		// scale.
		assertEquals(750, p.getPrice1());
		// updatePrice leaves the other parking fields as addLot set them: priceMore 200, capacity
		// 30 and month prices 0, 0, 30000.
		assertEquals(200, p.getPriceMore());
		assertEquals(30, p.getCapacity());
		assertEquals(Arrays.asList(0, 0, 30000), Arrays.asList(p.getMonthPrice1(), p.getMonthPrice2(), p.getMonthPrice3()));
		// the app's cached entries were dropped, so its next read sees the change
		assertEquals(renamed, ServiceManager.getCompanyInfoById(id).getName());
		assertEquals(750, ServiceManager.getParkingInfoById(id).getPrice1());
	}

	@Test
	public void theOtherUpdateButtonsSendTheirPartForThatLot() throws Exception {
		long id = addLot("更新测试停车场" + System.nanoTime());
		ActivityController<Act_DiscoverCompany> form = openEdit(id);
		Act_DiscoverCompany a = form.get();
		a.findViewById(R.id.btnSelectMap).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The picker opens at the lot's stored latitude: addLot's 28194000 divided by 1e6 is
		// 28.194.
		assertEquals(28.194, r.intent.getDoubleExtra("lat", 0), 1e-9);
		// the picker covers the form, which comes back with the picked place
		form.pause().stop().restart();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("address", "长沙市天心区解放西路9号")
				.putExtra("cityid", 1L).putExtra("mars_latitude", 28.1931).putExtra("mars_longitude", 112.9782));
		form.resume();
		// Returning a place may show a ProgressDialog, so updatePosition is pressed only once no
		// such dialog is showing.
		Wait.until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
		press(a, R.id.updatePosition);
		// Adds one blank invalid-time row, and setRow then fills row 0 of it.
		a.findViewById(R.id.btnAddInvalidItem).performClick();
		SubmitPlaceTest.setRow(a, R.id.layout_invalid_time, 0, 6, 0, 8);
		press(a, R.id.updateBusyInvalidTime);
		SubmitPlaceTest.pickFromGallery(a, R.id.btnAddImageItem, "content://media/external/images/media/79");
		press(a, R.id.addNewImage);

		IDallevioService srv = ServiceManager.getRawDallevioService();
		ICompanyInfo c = srv.getCompanyInfo(SubmitPlaceTest.ids(id)).get(0);
		assertEquals("长沙市天心区解放西路9号", c.getAddress());
		// The picked mars_latitude 28.1931 is stored as degrees times 1e6, which gives 28193100.
		// The longitude 112.9782 likewise gives 112978200.
		assertEquals(28193100L, (long) c.getLatitude());
		assertEquals(112978200L, (long) c.getLongitude());
		assertEquals("长沙市天心区解放西路9号", ServiceManager.getCompanyInfoById(id).getAddress());
		// The server returns the lot's invalid times as a single pipe-separated string.
		assertEquals("7|0|480", srv.getInvalidTimeList(id));
		assertEquals(1, srv.getCompanyImage(id).size());
	}

	@Test
	public void aFailedLoadOffersRetryAndRetryLoads() {
		long id = addLot("重试测试停车场" + System.nanoTime());
		// The test swaps the live service inside the app's cache layer, so every screen call goes
		// through the failing proxy.
		DallevioServiceCacheImpl impl = ServiceManager.instance.impl;
		IDallevioService working = impl.srv;
		Act_DiscoverCompany a;
		// The finally block puts the working service back even if an assertion fails, because
		// ServiceManager.instance is shared by every later test.
		try {
			// the server answers nothing at this path: every call fails as with no network
			impl.srv = (IDallevioService) new HessianProxyFactory().create(IDallevioService.class,
					LanrinixConstants.SRV_NAME + "noSuchService");
			a = start(id).get();
			// After a failed load, the form offers retry (重试) and exit (退出). The submit button
			// stays visible because edit mode was never reached.
			AlertDialog d = Device.shownAlert();
			assertEquals("重试", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			assertEquals("退出", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
			assertEquals(View.VISIBLE, a.findViewById(R.id.btnSubmit).getVisibility());
			// The working service goes back in before retry is clicked, so the retried load
			// succeeds.
			impl.srv = working;
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} catch (Exception e) {
			// Checked exceptions from the proxy setup become assertion failures.
			throw new AssertionError(e);
		} finally {
			impl.srv = working;
		}
		// The wait sits after the try block because the retried load finishes asynchronously. Edit
		// mode then shows the lot's name.
		Wait.until(() -> a.findViewById(R.id.btnSubmit).getVisibility() == View.GONE);
		assertTrue(text(a, R.id.editName).startsWith("重试测试停车场"));
	}

	@Test
	public void aPhotoTheServerDidNotTakeIsNotReportedAsSent() throws Exception {
		Act_DiscoverCompany a = openEdit(addLot("图片测试停车场" + System.nanoTime())).get();
		SubmitPlaceTest.pickFromGallery(a, R.id.btnAddImageItem, "content://media/external/images/media/74");
		// While the server is down, pressing addNewImage must show the 图片提交失败 alert rather than
		// the success toast.
		Device.serverDown(() -> {
			a.findViewById(R.id.addNewImage).performClick();
			assertEquals("图片提交失败", shadowOf(Device.shownAlert()).getMessage().toString());
		});
	}

	/** A lot of the logged-in user, made at the server as a submit would. */
	static long addLot(String name) {
		IDallevioService srv = ServiceManager.getRawDallevioService();
		ICompanyInfo c = new ICompanyInfo();
		c.setName(name);
		c.setAddress("长沙市天心区黄兴中路");
		// User id 1 matches the Device.logIn(1, "driver") in start, so the lot belongs to the
		// logged-in user.
		c.setUserId(1L);
		// Coordinates are degrees times 1e6. 28194000 is the 28.194 that the map picker later
		// receives.
		c.setLatitude(28194000L);
		c.setLongitude(112975000L);
		// The lot is added with an empty image byte array. The id it returns links the parking
		// record to the lot.
		long id = srv.addCompany(c, new byte[0]);
		IParkingInfo p = new IParkingInfo();
		p.setCompanyId(id);
		// Prices are in hundredths: 500 shows as "5.0" in the form.
		p.setPrice1(500);
		p.setPriceMore(200);
		p.setCapacity(30);
		p.setMonthPrice3(30000);
		srv.setParking(p);
		return id;
	}

	/** Opens the form for a lot as the detail page's editCompany does, logged in. */
	static ActivityController<Act_DiscoverCompany> start(long id) {
		// Logging in comes first; otherwise the form would not open the lot as its owner.
		Device.logIn(1, "driver");
		// Act_MoreAbout serves only as the context the helper launches from.
		Act_MoreAbout more = Robolectric.buildActivity(Act_MoreAbout.class).setup().get();
		new LanrinixActivityHelper(more).startDiscoverActivity(id);
		// The intent is captured rather than run, then used to build the form under a controller
		// the test owns.
		Intent i = shadowOf(more).getNextStartedActivity();
		return Robolectric.buildActivity(Act_DiscoverCompany.class, i).setup();
	}

	static ActivityController<Act_DiscoverCompany> openEdit(long id) {
		// start returns before the lot loads. The retry test relies on that, while openEdit waits
		// for the hidden submit button that marks edit mode.
		ActivityController<Act_DiscoverCompany> c = start(id);
		Wait.until(() -> c.get().findViewById(R.id.btnSubmit).getVisibility() == View.GONE);
		return c;
	}

	static void press(Activity a, int button) {
		// Resetting first keeps an earlier success toast from ending this wait.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		Wait.until(() -> "提交信息成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	static String text(Activity a, int id) {
		// The cast fails if the view is not an EditText.
		return ((EditText) a.findViewById(id)).getText().toString();
	}
}
