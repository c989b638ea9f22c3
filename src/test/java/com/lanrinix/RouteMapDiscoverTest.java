/*
 * Tests adding a parking lot through Act_RouteMap's discover form, which is flipper child 3. The
 * first test walks the whole flow, feeding each result back through Robolectric's receiveResult: a
 * login started for result, place picking, a gallery photo, then submission. It then looks the lot
 * up on the server and opens its detail. The second test checks that starting a new lot after
 * editing lot 101 carries over none of the fields the edit filled.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.dorrafen.dallevio.IParkingInfo;
import com.lanrinix.data.DT_AppData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteMapDiscoverTest {
	/**
	 * Takes the next activity started for result and checks its target class and request code, so
	 * each step also asserts how it was launched.
	 */
	private static IntentForResult nextForResult(Activity a, Class<?> cls, int requestCode) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r;
	}

	@Test
	public void discoverLogsInFirstThenSubmitsTheFormWithItsPhotoToTheServer() throws Exception {
		// GPS off: the screen's start ends at the GPS alert and leaves the frames to the test
		Act_RouteMap a = Device.routeMap(false).get();
		a.findViewById(R.id.btnDiscover).performClick();
		IntentForResult login = nextForResult(a, Act_Login.class, 4002);
		// what Act_Login leaves behind when it answers RESULT_OK
		Device.logIn(1, "driver");
		// The login state is stored before RESULT_OK is delivered, so the screen goes straight on
		// to the form.
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		assertEquals(3, ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getDisplayedChild());

		View form = a.findViewById(R.id.layout_discovering);
		// The picker's answer carries an address, a city id and mars coordinates. Only the address
		// is checked on the form; the coordinates are checked later, when the lot is found near
		// them.
		form.findViewById(R.id.btnSelectMap).performClick();
		IntentForResult select = nextForResult(a, Act_SelectLocation.class, 4001);
		Intent place = new Intent();
		place.putExtra("address", "长沙市岳麓区麓山南路");
		place.putExtra("cityid", 1L);
		place.putExtra("mars_latitude", 28.17620);
		place.putExtra("mars_longitude", 112.94560);
		shadowOf(a).receiveResult(select.intent, Activity.RESULT_OK, place);
		assertEquals("长沙市岳麓区麓山南路", ((TextView) form.findViewById(R.id.editAddress)).getText().toString());

		// A 300x200 PNG is written to the cache dir so the gallery result can point at a real file
		// through its Uri.
		File photo = new File(a.getCacheDir(), "lot.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		form.findViewById(R.id.btnAddImageItem).performClick();
		// Item 1 of the image-source dialog starts a pick whose request code must be 3021.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3021, gallery.requestCode);
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The returned image becomes one entry in the form's image list.
		assertEquals(1, ((LinearLayout) form.findViewById(R.id.layout_image_list)).getChildCount());

		// nanoTime keeps the name unique, so the lookup below finds this run's lot.
		String name = "麓山南路停车场" + System.nanoTime();
		((EditText) form.findViewById(R.id.editName)).setText(name);
		((EditText) form.findViewById(R.id.editPrice1)).setText("4.5");
		((EditText) form.findViewById(R.id.editCapacity)).setText("40");
		// The price typed as 4.5 is expected back below as 450.
		form.findViewById(R.id.btnSubmit).performClick();
		Wait.until(() -> "提交信息成功".equals(ShadowToast.getTextOfLatestToast()));

		IDallevioService s = ServiceManager.getDallevio();
		// Looks the lot up by name near the picked coordinates with filter dist:10.
		ICompanyInfo found = Device.lotNamed(name, 28.17620, 112.94560, "dist:10");
		assertEquals("长沙市岳麓区麓山南路", found.getAddress());
		// The lot records the submitter, user 1.
		assertEquals(1L, found.getUserId().longValue());
		IParkingInfo p = s.getParkingInfo(Collections.singletonList(found.getId())).get(0);
		assertEquals(450, p.getPrice1());
		assertEquals(40, p.getCapacity());
		assertFalse(s.getCompanyImage(found.getId()).isEmpty());

		// its detail, as a list row opens it, shows the photo
		new DT_AppData(a).setCurrentParking(found.getId());
		// Command 60 loads the detail of the stored current parking.
		a.doCommand(60);
		View detail = a.findViewById(R.id.layout_parking_detail);
		Wait.until(() -> name.equals(((TextView) detail.findViewById(R.id.parkingName)).getText().toString()));
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.layout_image_list)).getChildCount());
	}

	@Test
	public void aNewLotAfterAnEditTakesNoneOfTheEditedLotsFields() {
		Act_RouteMap a = RouteMapDetailTest.openLot101(1, "driver").get();
		a.findViewById(R.id.btnEditParking).performClick();
		View form = a.findViewById(R.id.layout_discovering);
		// The edit filled the phone field from lot 101; pressing discover must reset it.
		assertEquals("0731-84000101", ((TextView) form.findViewById(R.id.phoneNumber)).getText().toString());
		a.findViewById(R.id.btnDiscover).performClick();
		String name = "编辑后新停车场" + System.nanoTime();
		((EditText) form.findViewById(R.id.editName)).setText(name);
		ShadowToast.reset();
		form.findViewById(R.id.btnSubmit).performClick();
		Wait.until(() -> "提交信息成功".equals(ShadowToast.getTextOfLatestToast()));

		// No place was picked this time, so the lot is sought near openLot101's fix within 3000.
		ICompanyInfo found = Device.lotNamed(name, 28.19620, 112.97650, "dist:3000");
		// An empty phone and a zero monthly price and inout show that none of lot 101's values
		// carried over.
		assertEquals("", found.getTelephone());
		IParkingInfo p = ServiceManager.getDallevio().getParkingInfo(Collections.singletonList(found.getId())).get(0);
		assertEquals(0, p.getMonthPrice1());
		assertEquals(0, p.getInout());
	}
}
