/*
 * Checks that setting the position by hand on Act_RouteMap updates the location label, the area
 * list, the route and the lot list. The screen starts Act_SelectLocation for result with code
 * 4000. The picker is built from that same intent, so its map centre shows what the screen handed
 * over, which must be the stored mars position. Confirming at once returns that place, and the
 * stored location must stay within 5 m of the GPS fix.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.RouteOverlay;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.spinner.ButtonSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class RouteMapSetPositionTest {
	/**
	 * The fix given to the screen, which is also the reference point for the 5 m check.
	 */
	static final double LAT = 28.20000, LNG = 112.97600;

	@Test
	public void positionSetByHandShowsAreasRouteAndList() {
		Act_RouteMap a = Device.routeMap(true).get();
		Device.giveFix(a, LAT, LNG);
		TextView location = a.findViewById(R.id.txtLocation);
		// Waits for the GPS label and for any running task to end, so the mars position read next
		// belongs to this fix.
		Wait.until(() -> location.getText().toString().startsWith("GPS:") && !a.getDoing());
		DT_AppData d = new DT_AppData(a);
		IDPoint mars = d.getCurrentMarsPosition();

		a.findViewById(R.id.btnSelectLocation).performClick();
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Act_SelectLocation.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(4000, r.requestCode);
		Act_SelectLocation picker = Robolectric.buildActivity(Act_SelectLocation.class, r.intent).setup().get();
		com.amap.mapapi.map.MapView pickerMap = picker.findViewById(R.id.locationMap);
		// The pixel at the map's centre gives the point the map is centred on; the tolerance of 1
		// E6 unit allows for rounding.
		GeoPoint centre = pickerMap.getProjection().fromPixels(pickerMap.getWidth() / 2, pickerMap.getHeight() / 2);
		assertEquals(mars.getLatitudeE6(), centre.getLatitudeE6(), 1);
		assertEquals(mars.getLongitudeE6(), centre.getLongitudeE6(), 1);
		// confirmed at once: the position stays where it was
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, Device.confirmedPlace(picker));
		ILocation here = d.getCurrentLocation();
		// gps2m gives the distance in metres. Under 5 means the round trip through the picker's
		// coordinates left the stored position where it was.
		assertTrue(IDPoint.gps2m(LAT, LNG, here.getLatitude(), here.getLongitude()) < 5);

		// The label switches from the GPS prefix to the set-by-hand prefix with the picked
		// address.
		assertEquals("设置:长沙市开福区中山路", ((TextView) a.findViewById(R.id.txtLocation)).getText().toString());
		assertEquals(6, ((ButtonSpinner) a.findViewById(R.id.search_by_area)).getItemCount());
		MapView map = a.findViewById(R.id.route_MapView);
		Wait.until(() -> map.getOverlays().stream().anyMatch(o -> o instanceof RouteOverlay));
		ListView_ParkingLot list = a.companyListView;
		// Waits for the list to reload for the new position before its first row is read.
		Wait.until(() -> list.getAdapter() != null && !a.getDoing() && list.getAdapter().getCount() > 0);
		assertTrue(Device.rowName(list, 0).startsWith("中山路停车场"));
	}
}
