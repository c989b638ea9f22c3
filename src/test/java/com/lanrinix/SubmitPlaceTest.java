/*
 * Robolectric tests of the form for submitting a new place, opened from the more screen after
 * logging in and storing a position. Tests fill fields, add busy and invalid time rows, and attach
 * photos through the gallery (request 3021) or camera (3023). They pick the address through the
 * select-location screen (4001), press submit, and read the result back through the raw service or
 * from the form's submit task. Other cases cover a refused submit, the type radio buttons, price
 * scaling, photo rotation, the logged-out entry and state kept across recreation; the helpers at
 * the end drive the form's views and supply the picked images.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dallevio.data.IDPoint;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.dorrafen.dallevio.IParkingInfo;
import com.lanrinix.activity.Act_DiscoverCompany;
import com.lanrinix.activity.Act_MoreAbout;
import com.lanrinix.activity.Act_SelectLocation;
import com.lanrinix.activity.Act_WebView;
import com.lanrinix.activity.LanrinixActivityHelper;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.DiscoveringFrame;
import com.lanrinix.view.List_RoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SubmitPlaceTest {
	/**
	 * Used as the stored position when the form opens and as the centre for finding the submitted
	 * lot again.
	 */
	static final double LAT = 28.19250, LNG = 112.97700;

	@Test
	public void submitsAParkingLotWithAPositionATimeRowAndAGalleryPhoto() throws Exception {
		Act_DiscoverCompany a = openForm();
		// The nanoTime suffix gives each run a distinct name, so a lot left by an earlier run does
		// not match the later search by name.
		String name = "提交测试停车场" + System.nanoTime();
		text(a, R.id.editName, name);
		text(a, R.id.editPrice1, "6.5");
		text(a, R.id.editPriceMore, "3");
		text(a, R.id.editCapacity, "40");
		// Adds one empty busy-time row; setRow then fills row 0.
		a.findViewById(R.id.btnAddBusyItem).performClick();
		// Spinner positions: week 1, start hour 9, end hour 18, which the server later returns as
		// 2|540|1080, the week shifted by one and hours turned into minutes (9 x 60 = 540, 18 x 60
		// = 1080).
		setRow(a, R.id.layout_busy_time, 0, 1, 9, 18);
		// A gallery photo from the add-image button joins the image list, while the one from the
		// acquire button below becomes the lot's logo, checked as 300 wide at the end.
		pickFromGallery(a, R.id.btnAddImageItem, "content://media/external/images/media/77");
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.layout_image_list)).getChildCount());
		pickFromGallery(a, R.id.btnAcquireImage, "content://media/external/images/media/76");

		// "map": the select-location screen answers 4001 with the address, city and position at its centre
		a.findViewById(R.id.btnSelectMap).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(4001, r.requestCode);
		assertEquals(Act_SelectLocation.class.getName(), r.intent.getComponent().getClassName());
		// Runs the real select-location screen on the form's own request and confirms it, so the
		// result carries what that screen derives from the form's position.
		Intent picked = Device.confirmedPlace(Robolectric.buildActivity(Act_SelectLocation.class, r.intent).setup().get());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, picked);
		String address = ((EditText) a.findViewById(R.id.editAddress)).getText().toString();
		assertTrue(address, address.length() > 0);

		// Clearing earlier toasts keeps a stale success message from ending the wait.
		ShadowToast.reset();
		a.findViewById(R.id.btnSubmit).performClick();
		Wait.until(() -> "提交信息成功".equals(ShadowToast.getTextOfLatestToast()));

		IDallevioService srv = ServiceManager.getRawDallevioService();
		// Looks the lot up by name with the dist:2000 filter around the stored position.
		ICompanyInfo c = Device.lotNamed(name, LAT, LNG, "dist:2000");
		assertNotNull(name + " not found", c);
		long id = c.getId();
		assertEquals(address, c.getAddress());
		assertEquals(1L, (long) c.getUserId());
		IParkingInfo p = srv.getParkingInfo(ids(id)).get(0);
		// Prices are stored in hundredths: 6.5 becomes 650 and 3 becomes 300.
		assertEquals(650, p.getPrice1());
		assertEquals(300, p.getPriceMore());
		assertEquals(40, p.getCapacity());
		assertEquals("2|540|1080", srv.getBusyTimeList(id));
		// No invalid-time row was added, so that list comes back empty.
		assertEquals("", srv.getInvalidTimeList(id));
		// Only the add-image photo lands in the image list; the acquire-button photo is the logo.
		assertEquals(1, srv.getCompanyImage(id).size());
		assertEquals(300, logo(c).getWidth());
	}

	/** The lot's logo as downloadFile.jsp serves it. */
	static BufferedImage logo(ICompanyInfo c) throws Exception {
		// Fetches the logo by the file id the lot holds; try-with-resources closes the stream even
		// when ImageIO fails.
		try (InputStream in = new URL("http://files.example/downloadFile.jsp?fid=" + c.getLogoUrl()).openStream()) {
			return ImageIO.read(in);
		}
	}

	@Test
	public void refusedSubmitSaysItFailed() {
		Act_DiscoverCompany a = openForm();
		// no name: the server refuses the lot and answers id 0
		a.findViewById(R.id.btnSubmit).performClick();
		// The alert must still be showing after the click, not merely have been created.
		AlertDialog d = Device.shownAlert();
		assertTrue(d.isShowing());
		assertEquals("提交信息失败，请检查网络连接", shadowOf(d).getMessage().toString());
	}

	@Test
	public void theTypeChoiceShowsItsSectionAndSubmitsThatKind() throws Exception {
		Act_DiscoverCompany a = openForm();
		pickFromGallery(a, R.id.btnAcquireImage, "content://media/external/images/media/75");
		DiscoveringFrame form = (DiscoveringFrame) a.findViewById(R.id.layout_discovering_frame);
		// Before any section is switched, getSubmitData for both the car-wash and gas-station
		// kinds copies the already picked photo into the task's logo.
		for (String kind : new String[] { "SubmitCarWash", "SubmitGasStation" }) {
			SubmitCompanyTask s = new SubmitCompanyTask(a);
			form.getSubmitData(s, kind);
			assertNotNull(kind, s.logo);
		}
		// Each type radio button shows its own section; the asserts check that it hides the
		// sections shown before.
		a.findViewById(R.id.radio_company_carwash).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.discover_carWash).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.discover_partkingData).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.discover_gasStation).getVisibility());
		a.findViewById(R.id.radio_company_gasstation).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.discover_gasStation).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.discover_carWash).getVisibility());
		text(a, R.id.editName, "提交测试加油站" + System.nanoTime());
		text(a, R.id.oilQuality, "95");
		ShadowToast.reset();
		// Submitted with the gas-station section shown, a name, the oil field and the logo picked
		// above.
		a.findViewById(R.id.btnSubmit).performClick();
		Wait.until(() -> "提交信息成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.radio_company_parking).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.discover_partkingData).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.discover_gasStation).getVisibility());
	}

	@Test
	public void pricesKeepTheHundredthsTyped() {
		Act_DiscoverCompany a = openForm();
		text(a, R.id.editPriceFastWash, "16.8");
		text(a, R.id.editPrice1, "16.8");
		text(a, R.id.monthPrice, "16.8");
		DiscoveringFrame form = (DiscoveringFrame) a.findViewById(R.id.layout_discovering_frame);
		SubmitCompanyTask s = new SubmitCompanyTask(a);
		// A kind fills that section's fields, and a null kind, as the asserts read, fills the
		// parking price and monthly price; both calls write into the same task.
		form.getSubmitData(s, "SubmitCarWash");
		form.getSubmitData(s, null);
		// All three fields keep the hundredths: 16.8 typed becomes 1680.
		assertEquals(1680, s.carWash.getPriceFastWash());
		assertEquals(1680, s.price1);
		assertEquals(1680, s.monthPrice[0]);
	}

	@Test
	public void aCameraPhotoBecomesTheHeaderAndRotates() throws Exception {
		Act_DiscoverCompany a = openForm();
		// Rotating before any photo only raises the get-an-image alert; dismissing it keeps it
		// from being taken for the photo chooser below.
		a.findViewById(R.id.btnRotateImage).performClick();
		assertEquals("请获取图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Marks external storage mounted before the camera choice, whose request carries an output
		// uri.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.btnAcquireImage).performClick();
		// Item 0 of the photo chooser is the camera; pickFromGallery uses item 1.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3023, r.requestCode);
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] png = png(300, 200);
		// The form reads the photo back from the output uri, so the PNG bytes are registered there
		// before the result arrives.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(out, () -> new ByteArrayInputStream(png));
		// the camera writes to the uri it was given and hands back no data
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		ImageView logo = (ImageView) a.findViewById(R.id.parkingLogo);
		Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		assertEquals(300, shown.getWidth());
		// The acquire-button photo becomes the header only and adds nothing to the image list.
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.layout_image_list)).getChildCount());
		a.findViewById(R.id.btnRotateImage).performClick();
		Bitmap turned = ((BitmapDrawable) logo.getDrawable()).getBitmap();
		// Rotation swaps the 300 x 200 picture to 200 x 300.
		assertEquals(200, turned.getWidth());
		assertEquals(300, turned.getHeight());
	}

	@Test
	public void loggedOutTheEntryOpensTheLoginPage() {
		// Clears the stored user so the more screen opens logged out.
		new DT_AppData(RuntimeEnvironment.getApplication()).setLoginUser(null);
		Act_MoreAbout more = Robolectric.buildActivity(Act_MoreAbout.class).setup().get();
		assertEquals(View.GONE, more.findViewById(R.id.my_discover).getVisibility());
		// The discover entry is hidden, but starting discovery directly sends the user to the web
		// view with start_discovering as its action.
		new LanrinixActivityHelper(more).startDiscoverActivity();
		Intent i = shadowOf(more).getNextStartedActivity();
		assertEquals(Act_WebView.class.getName(), i.getComponent().getClassName());
		assertEquals("start_discovering", i.getStringExtra("moreAction"));
	}

	@Test
	public void theFormSurvivesRecreation() throws Exception {
		ActivityController<Act_DiscoverCompany> c = openFormController();
		Act_DiscoverCompany a = c.get();
		a.findViewById(R.id.btnSelectMap).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// A hand-built pick result with address, city and map-coordinate position replaces running
		// the select-location screen.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("address", "长沙市芙蓉区蔡锷中路")
				.putExtra("cityid", 1L).putExtra("mars_latitude", 28.199).putExtra("mars_longitude", 112.983));
		text(a, R.id.editPrice1, "4");
		((Spinner) a.findViewById(R.id.monthSpinner)).setSelection(2);
		text(a, R.id.monthPrice, "300");
		pickFromGallery(a, R.id.btnAddImageItem, "content://media/external/images/media/78");
		a.findViewById(R.id.btnAddBusyItem).performClick();
		// Week 0, hours 7 to 9 reads back as 1|420|540 after recreation (7 x 60 = 420, 9 x 60 =
		// 540); the invalid row below, week 5, hours 20 to 24, gives 6|1200|1440.
		setRow(a, R.id.layout_busy_time, 0, 0, 7, 9);
		a.findViewById(R.id.btnAddInvalidItem).performClick();
		setRow(a, R.id.layout_invalid_time, 0, 5, 20, 24);

		// recreate destroys and rebuilds the activity, so every check below reads the new
		// instance's views from saved state.
		a = c.recreate().get();
		assertEquals("长沙市芙蓉区蔡锷中路", ((EditText) a.findViewById(R.id.editAddress)).getText().toString());
		assertEquals("4", ((EditText) a.findViewById(R.id.editPrice1)).getText().toString());
		assertEquals(2, ((Spinner) a.findViewById(R.id.monthSpinner)).getSelectedItemPosition());
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.layout_image_list)).getChildCount());
		assertEquals("1|420|540", busyString(a, R.id.layout_busy_time));
		assertEquals("6|1200|1440", busyString(a, R.id.layout_invalid_time));
		a.findViewById(R.id.btnSelectMap).performClick();
		// The restored pick position is sent again as the lat and lng extras of the next map
		// request.
		Intent again = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(28.199, again.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(112.983, again.getDoubleExtra("lng", 0), 1e-9);
	}

	static String busyString(Activity a, int list) {
		// Reads a time-row list back as a week|start|end string.
		return com.lanrinix.view.Layout_BusyTimeItem.getBusyTimeString((LinearLayout) a.findViewById(list));
	}

	static List<Long> ids(long id) {
		List<Long> l = new ArrayList<Long>();
		l.add(id);
		return l;
	}

	/** Logs in the way the app stores a user, keeps a located position, opens the form from "more". */
	static Act_DiscoverCompany openForm() {
		return openFormController().get();
	}

	static ActivityController<Act_DiscoverCompany> openFormController() {
		// Logs in as user 1, the owner the submit test expects.
		Device.logIn(1, "driver");
		Device.storeLocation(LAT, LNG, 1, "长沙市天心区解放西路").setCurrentMarsPosition(new IDPoint(LAT, LNG));
		// The form is reached the way a user does: the first button of the more screen's
		// my_discover list starts it, and the captured intent is replayed into the new activity.
		Act_MoreAbout more = Robolectric.buildActivity(Act_MoreAbout.class).setup().get();
		((List_RoundButton) more.findViewById(R.id.my_discover)).get(0).performClick();
		Intent i = shadowOf(more).getNextStartedActivity();
		assertNotNull(i);
		return Robolectric.buildActivity(Act_DiscoverCompany.class, i).setup();
	}

	static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void setRow(Activity a, int list, int row, int week, int start, int end) {
		// Row is the child index in the list; week, start and end are spinner positions, not
		// values.
		View v = ((LinearLayout) a.findViewById(list)).getChildAt(row);
		((Spinner) v.findViewById(R.id.weekSpinner)).setSelection(week);
		((Spinner) v.findViewById(R.id.startTimeSpinner)).setSelection(start);
		((Spinner) v.findViewById(R.id.endTimeSpinner)).setSelection(end);
	}

	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank RGB image; only its size matters to the asserts.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	/** Presses a photo button, picks "相册" and hands back a picture at the given uri. */
	static void pickFromGallery(Activity a, int button, String uri) throws Exception {
		byte[] png = png(300, 200);
		Uri u = Uri.parse(uri);
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(u, () -> new ByteArrayInputStream(png));
		a.findViewById(button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the chooser is the gallery, answered with request 3021 and the picked uri as
		// the result data.
		shadowOf(dialog).clickOnItem(1);
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3021, r.requestCode);
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(u));
	}
}
