/*
 * Tests locating the user through FindLocationTask on the map screens. A position is handed to the
 * device, the test waits for the location bar to read "GPS:" plus the address, and it checks the
 * stored city, the area spinner, the map centre and the loaded lot list. Other tests cover the
 * no-position path with its retry dialog, a network-only provider, and a Baidu coordinate round
 * trip through LocationUtil. The failure test runs a helper thread that cuts FindLocationTask's
 * sleeps short, and it finds its own alert among the dialogs that tasks from other tests left
 * behind.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.lanrinix.activity.Act_Lanrinix;
import com.lanrinix.activity.Act_RouteMapBaidu;
import com.lanrinix.asynctask.FindLocationTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.spinner.ButtonSpinner;
import com.dallevio.data.IDPoint;
import com.dallevio.location.LocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** J3, locate me: FindLocationTask on the current screens. */
@RunWith(RobolectricTestRunner.class)
public class LocateTest {
	// WGS-84, on 五一大道 (芙蓉区, 长沙) in the server's seed
	static final double LAT = 28.19650, LNG = 112.97750;

	@Test
	public void mapScreenLocatesAfterTheUpdateCheckAndLoadsTheList() {
		Act_Lanrinix a = Robolectric.buildActivity(Act_Lanrinix.class).setup().get();
		// Act_Lanrinix locates only after its update check, so the wait below covers both steps.
		Device.giveFix(a, LAT, LNG);
		TextView bar = a.findViewById(R.id.frame_routemap).findViewById(R.id.locationBar).findViewById(R.id.txtLocation);
		Wait.until(() -> bar.getText().toString().startsWith("GPS:"));
		assertEquals("GPS:长沙市芙蓉区五一大道", bar.getText().toString());
		DT_AppData d = new DT_AppData(a);
		// The located address resolves to city id 1, which is saved in the app data.
		assertEquals(1, d.getCurrentLocation().getCityId());
		ButtonSpinner areas = a.findViewById(R.id.search_by_area);
		assertEquals("全部", areas.getText().toString());
		// The area spinner is filled for that city: 全部 plus five more entries.
		assertEquals(6, areas.getItemCount());
		IDPoint b = d.getCurrentBaiduPosition();
		MapView map = a.findViewById(R.id.frame_routemap).findViewById(R.id.routeMap);
		// The map is centred on the stored Baidu-converted position, compared in E6 units.
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(b.getLatitudeE6(), centre.getLatitudeE6());
		assertEquals(b.getLongitudeE6(), centre.getLongitudeE6());
		Wait.until(() -> new DT_AppData(a).getLoadedCompanyCount() > 0);
	}

	@Test
	public void noFixAsksToRetryAndTheRetryLocates() throws Exception {
		// The initialize_location command makes the screen start locating as soon as it is
		// created.
		Intent i = new Intent().putExtra("command", "initialize_location");
		Act_RouteMapBaidu a = Robolectric.buildActivity(Act_RouteMapBaidu.class, i).setup().get();
		TextView bar = a.findViewById(R.id.txtLocation);
		assertEquals("正在定位当前位置", bar.getText().toString());
		// No position is given here, so this thread shortens FindLocationTask's wait until the
		// failure alert appears.
		Thread hurry = hurryTheWaitForAFix();
		// The alert is picked by owner, because tasks from other tests may still be showing their
		// own dialogs.
		AlertDialog alert = Wait.until(() -> (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> ownedBy(d, a)).findFirst().orElse(null));
		// The helper thread is stopped and joined before retrying, so it cannot cut short the
		// sleeps of the retried task.
		hurry.interrupt();
		hurry.join();
		assertEquals("定位失败", shadowOf(alert).getMessage().toString());
		assertEquals("取消", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.giveFix(a, LAT, LNG);
		Wait.until(() -> bar.getText().toString().startsWith("GPS:"));
		assertEquals("GPS:长沙市芙蓉区五一大道", bar.getText().toString());
	}

	@Test
	public void withGpsOffANetworkFixLocates() {
		Intent i = new Intent().putExtra("command", "initialize_location");
		ActivityController<Act_RouteMapBaidu> c = Robolectric.buildActivity(Act_RouteMapBaidu.class, i);
		// GPS is turned off and the network provider on before setup, so the task sees that state
		// when it starts.
		Device.gps(c.get(), false);
		ShadowLocationManager lm = shadowOf((LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		TextView bar = c.setup().get().findViewById(R.id.txtLocation);
		// A network-provider position still produces the "GPS:" label on the bar.
		Device.giveFix(c.get(), LocationManager.NETWORK_PROVIDER, LAT, LNG);
		Wait.until(() -> bar.getText().toString().startsWith("GPS:"));
		assertEquals("GPS:长沙市芙蓉区五一大道", bar.getText().toString());
	}

	@Test
	public void baiduConversionRoundTrips() {
		IDPoint b = new IDPoint();
		// adjustToBaidu returns true when it wrote a converted point into b.
		assertTrue(LocationUtil.adjustToBaidu(new IDPoint(LAT, LNG), b));
		// BD-09 lies north-east of WGS-84 here
		assertTrue(b.getLatitude() > LAT + 0.001 && b.getLongitude() > LNG + 0.005);
		IDPoint g = new IDPoint();
		assertTrue(LocationUtil.adjustFromBaidu(b, g));
		// Converting back lands within 0.0002 degrees of the start point.
		assertEquals(LAT, g.getLatitude(), 0.0002);
		assertEquals(LNG, g.getLongitude(), 0.0002);
	}

	/** Tells this screen's dialogs from those of tasks other tests left running. */
	private static boolean ownedBy(Dialog d, Activity a) {
		// The walk unwraps ContextWrapper layers, such as a theme wrapper around the activity,
		// until it reaches a or a plain context.
		Context c = d.getContext();
		while (c instanceof ContextWrapper && c != a)
			c = ((ContextWrapper) c).getBaseContext();
		return c == a;
	}

	/**
	 * No fix ever comes: wakes FindLocationTask from each of its one-second sleeps at once, so its
	 * 60 s wait passes without stalling the test.
	 */
	private static Thread hurryTheWaitForAFix() {
		// Every 5 ms, the thread interrupts any thread whose top frame is sleep called directly
		// from FindLocationTask. The length check guards stacks too short to have a caller frame.
		Thread t = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				Thread.getAllStackTraces().forEach((th, st) -> {
					if (st.length > 1 && "sleep".equals(st[0].getMethodName())
							&& st[1].getClassName().equals(FindLocationTask.class.getName()))
						th.interrupt();
				});
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					// An interrupt during its own sleep is how the test stops this thread.
					return;
				}
			}
		});
		t.start();
		return t;
	}
}
