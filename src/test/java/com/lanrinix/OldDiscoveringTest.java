/*
 * Drives the parking lot submission screen against the service: a new lot filled in and submitted,
 * a lot without a name or a position refused, and an existing lot edited part by part. Each test
 * logs in as the seed user through open, which stores the city and selected point in app data
 * before building the activity. Pictures come from acquire, which answers the picker with a
 * generated PNG, and busy or invalid hours come from addTimeRow. Results are checked by reading
 * the lot back through the raw service.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.dorrafen.dallevio.IParkingInfo;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;
import com.lanrinix.view.Layout_BusyTimeItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OldDiscoveringTest {
	// Away from the seed's lots (so other tests' lists keep their rows), in city 1 (岳麓区).
	static final double LAT = 28.16000, LNG = 112.93000;
	/**
	 * Raw service handle used to seed lots directly and to read back what the screen sent.
	 */
	final IDallevioService srv = ServiceManager.getRawDallevioService();

	/** Logged in as the seed's user, in city 1, with a selected point (or none). */
	private static Act_Discovering open(IDPoint selected, Intent i) {
		// The login and the app data writes come before buildActivity, so they are already in
		// place when setup creates the screen.
		Device.logIn(1, "driver");
		DT_AppData d = new DT_AppData(RuntimeEnvironment.getApplication());
		ILocation l = new ILocation();
		l.setCityId(1);
		d.setCurrentLocation(l);
		d.setSelectedPoint(selected);
		return Robolectric.buildActivity(Act_Discovering.class, i).setup().get();
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Picks "拍照" (0) or "相册" (1) in the source dialog and answers the started picker. */
	private static void acquire(Activity a, int button, int choice, int w, int h) {
		// The button opens a source chooser dialog, and clickOnItem picks choice 0 or 1 from it.
		a.findViewById(button).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(choice);
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri uri = choice == 0 ? (Uri) picker.getParcelableExtra("output") : Uri.parse("content://gallery/" + w + "x" + h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		// Each open of the URI gets a fresh stream over the same PNG bytes of a solid blue w by h
		// bitmap.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(os.toByteArray()));
		// The camera result carries no data intent, since the image is found at the output URI.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, choice == 0 ? null : new Intent().setData(uri));
	}

	private static void addTimeRow(Activity a, int button, int list, int week, int start, int end) {
		a.findViewById(button).performClick();
		// The click appends a row, so the new row is the last child; setIndexes then sets its
		// week, start and end indexes.
		LinearLayout l = (LinearLayout) a.findViewById(list);
		((Layout_BusyTimeItem) l.getChildAt(l.getChildCount() - 1)).setIndexes(week, start, end);
	}

	@Test
	public void newLotIsSubmittedAndFoundAtTheServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The current position is the picker's start point, so the started intent's "lat" extra
		// equals LAT.
		new DT_AppData(RuntimeEnvironment.getApplication()).setCurrentMarsPosition(new IDPoint(LAT, LNG));
		Act_Discovering a = open(null, new Intent());
		assertEquals("欢迎driver", ((TextView) a.findViewById(R.id.myTitle)).getText().toString());
		String name = "旧版提交停车场" + System.nanoTime();
		text(a, R.id.editName, name);
		// "map": the place picker opens at the current position and answers 4000 with the place at its crosshair
		a.findViewById(R.id.btnSelectMap).performClick();
		// Request code 4000 identifies the place picker's result.
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(4000, r.requestCode);
		assertEquals(LAT, r.intent.getDoubleExtra("lat", 0), 1e-9);
		// The picker's confirmed place becomes the result the screen receives, and its address
		// fills editAddress.
		Intent place = Device.confirmedPlace(Robolectric.buildActivity(Act_SelectLocation.class, r.intent).setup().get());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, place);
		assertEquals(place.getStringExtra("address"), ((EditText) a.findViewById(R.id.editAddress)).getText().toString());
		text(a, R.id.phoneNumber, "0731-1234567");
		((RadioGroup) a.findViewById(R.id.parkingTypeRadio)).check(R.id.radio_inner_outter);
		text(a, R.id.editCapacity, "88");
		text(a, R.id.editPrice1, "16.8");
		text(a, R.id.editPrice2, "40");
		((Spinner) a.findViewById(R.id.monthSpinner)).setSelection(1);
		// Month spinner position 1 with 350 is expected to arrive as monthPrice2 of 35000, as
		// checked below.
		text(a, R.id.monthPrice, "350");
		// Week index 1 from 9 to 18 is stored as "2|540|1080": the week plus one, and the hours
		// times sixty (9*60=540, 18*60=1080).
		addTimeRow(a, R.id.btnAddBusyItem, R.id.layout_busy_time, 1, 9, 18);
		// Week 6 from 0 to 6 becomes "7|0|360" by the same rule.
		addTimeRow(a, R.id.btnAddInvalidItem, R.id.layout_invalid_time, 6, 0, 6);
		acquire(a, R.id.btnAcquireImage, 1, 400, 300);
		// A 400x300 gallery image, turned to 300x400, is expected as a 150x200 logo, which is half
		// of each side.
		a.findViewById(R.id.btnRotateImage).performClick();
		Bitmap logo = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.parkingLogo)).getDrawable()).getBitmap();
		assertEquals(Arrays.asList(150, 200), Arrays.asList(logo.getWidth(), logo.getHeight()));
		// The camera photo goes to the image list rather than the logo, so that list holds one
		// row.
		acquire(a, R.id.btnAddImageItem, 0, 640, 480);
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.layout_image_list)).getChildCount());
		// Reset so the awaited toast is the one from this submit, not an earlier one.
		ShadowToast.reset();
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("提交信息成功", Wait.until(() -> ShadowToast.getTextOfLatestToast()));

		// The lot is looked up by its unique name near the place's latitude and longitude extras,
		// not near LAT and LNG.
		ICompanyInfo c = Device.lotNamed(name, place.getDoubleExtra("latitude", 0), place.getDoubleExtra("longitude", 0), "dist:5");
		assertNotNull(c);
		assertEquals(place.getStringExtra("address"), c.getAddress());
		// The stored logo keeps the 150 pixel width shown on screen.
		assertEquals(150, SubmitPlaceTest.logo(c).getWidth());
		assertEquals("0731-1234567", c.getTelephone());
		assertEquals(1L, (long) c.getUserId());
		IParkingInfo p = srv.getParkingInfo(Collections.singletonList(c.getId())).get(0);
		// Prices are sent in hundredths: 16.8 gives 1680 and 40 gives 4000. Inout 2 stands for the
		// radio_inner_outter choice, and only the second month price, 35000, is set.
		assertEquals(Arrays.asList(1680, 4000, 88, 2, 0, 35000),
				Arrays.asList(p.getPrice1(), p.getPrice2(), p.getCapacity(), p.getInout(), p.getMonthPrice1(), p.getMonthPrice2()));
		assertEquals("2|540|1080", srv.getBusyTimeList(c.getId()));
		assertEquals("7|0|360", srv.getInvalidTimeList(c.getId()));
		assertEquals(1, srv.getCompanyImage(c.getId()).size());
	}

	@Test
	public void noNameOrNoPositionIsNotSent() {
		Act_Discovering a = open(null, new Intent());
		a.findViewById(R.id.btnSubmit).performClick();
		// The name check comes first: with an empty name, the alert is about the name even though
		// no position exists either.
		assertEquals("请填写名称", Device.alertText());
		String name = "旧版无位置停车场" + System.nanoTime();
		text(a, R.id.editName, name);
		a.findViewById(R.id.btnSubmit).performClick();
		// With a name but no selected point, the position alert shows and nothing reaches the
		// server, as lotNamed over a wide range confirms.
		assertEquals("位置信息不正确，请重新定位", Device.alertText());
		assertNull(Device.lotNamed(name, LAT, LNG, "dist:200"));
	}

	@Test
	public void editModeShowsTheLotAndSendsEachPart() throws Exception {
		// The lot is made directly on the server with coordinates in millionths (28160000 is LAT)
		// and an empty image.
		ICompanyInfo c = new ICompanyInfo();
		c.setName("旧版编辑停车场" + System.nanoTime());
		c.setAddress("长沙市岳麓区7号");
		c.setLatitude(28160000L);
		c.setLongitude(112930000L);
		c.setUserId(1L);
		c.setId(srv.addCompany(c, new byte[0]));
		IParkingInfo p = new IParkingInfo();
		p.setCompanyId(c.getId());
		p.setPrice1(1250);
		p.setInout(1);
		p.setMonthPrice3(20000);
		srv.setParking(p);
		DT_ParkingData pd = new DT_ParkingData();
		pd.setCompany(c);
		pd.setParking(p);
		// Edit mode gets the lot's id and its serialized company and parking data as extras.
		Intent i = new Intent().putExtra("edit_parking", c.getId()).putExtra("parking_data", DT_ParkingData.toByteArray(pd));
		Act_Discovering a = open(null, i);

		assertEquals(c.getName(), ((TextView) a.findViewById(R.id.myTitle)).getText().toString());
		// 1250 hundredths shows as "12.5", and the third month price 20000 shows as "200.0" with
		// the spinner on the matching item.
		assertEquals("12.5", ((EditText) a.findViewById(R.id.editPrice1)).getText().toString());
		assertEquals("200.0", ((EditText) a.findViewById(R.id.monthPrice)).getText().toString());
		assertEquals("夜间", ((Spinner) a.findViewById(R.id.monthSpinner)).getSelectedItem());
		// Inout 1 checks radio_inner.
		assertEquals(R.id.radio_inner, ((RadioGroup) a.findViewById(R.id.parkingTypeRadio)).getCheckedRadioButtonId());
		// Opening in edit mode replaces the selected point, null here, with the lot's own
		// position.
		assertEquals(new IDPoint(LAT, LNG).format(), new DT_AppData(a).getSelectedPoint().format());

		text(a, R.id.editName, c.getName() + "新");
		// Each update button sends one part, so the name, price, time rows and position are
		// changed and sent one by one.
		a.findViewById(R.id.updateName).performClick();
		text(a, R.id.editPrice1, "8");
		a.findViewById(R.id.updatePrice).performClick();
		addTimeRow(a, R.id.btnAddBusyItem, R.id.layout_busy_time, 4, 17, 19);
		a.findViewById(R.id.updateBusyInvalidTime).performClick();
		// The new selected point and address are what updatePosition sends; 28.1605 is stored as
		// 28160500.
		new DT_AppData(a).setSelectedPoint(new IDPoint(28.1605, 112.9305));
		text(a, R.id.editAddress, "长沙市岳麓区8号");
		a.findViewById(R.id.updatePosition).performClick();
		List<Long> id = Collections.singletonList(c.getId());
		// The test waits until the last parts are seen at the server; week 4 from 17 to 19 gives
		// "5|1020|1140".
		Wait.until(() -> srv.getCompanyInfo(id).get(0).getAddress().endsWith("8号")
				&& srv.getBusyTimeList(c.getId()).equals("5|1020|1140"));
		ICompanyInfo now = srv.getCompanyInfo(id).get(0);
		assertEquals(c.getName() + "新", now.getName());
		assertEquals(28160500L, (long) now.getLatitude());
		assertEquals(800, srv.getParkingInfo(id).get(0).getPrice1());
		// The month price that the edit did not touch is kept.
		assertEquals(20000, srv.getParkingInfo(id).get(0).getMonthPrice3());

		// a photo the server did not take is told, not reported as sent
		acquire(a, R.id.btnAddImageItem, 1, 400, 300);
		Device.serverDown(() -> {
			a.findViewById(R.id.addNewImage).performClick();
			assertEquals("图片提交失败", shadowOf(Device.shownAlert()).getMessage().toString());
		});
	}
}
