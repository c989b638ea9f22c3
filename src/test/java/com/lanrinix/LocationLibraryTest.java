/*
 * Tests the location library pieces. LanriNixLocation is driven by a cell location and by a GPS
 * position the geocoder cannot place. MapABCMapView is hosted in MapHost, a minimal MapActivity,
 * to check centring, the my-location overlay, relayed positions and removal of updates.
 * NormalLocationManager's address callback and LocationUtil's offset conversions are checked with
 * a distance from gps2m. Results arrive asynchronously, so assertions wait for the location bar, a
 * toast or a callback value.
 */
package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.dallevio.data.IDPoint;
import com.dallevio.location.LocationUtil;
import com.lanrinix.maps.LocationListener;
import com.lanrinix.maps.MapABCMapView;
import com.lanrinix.maps.NormalLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** J17: LanriNixLocation with its location managers, MapABCMapView, LocationUtil's offset pages. */
@RunWith(RobolectricTestRunner.class)
public class LocationLibraryTest {
	@Test
	public void aCellFixReachesTheRouteMapsLocationBar() {
		// The shadow TelephonyManager is given a GSM cell (LAC 29512, CID 12345) and an operator
		// code, so a cell-based lookup has input.
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(29512, 12345);
		shadowOf(tm).setCellLocation(cell);
		shadowOf(tm).setNetworkOperator("46000");

		Act_RouteMap a = Robolectric.buildActivity(Act_RouteMap.class).setup().get();
		// The activity is bound before updateLocation, so the result reaches its location bar.
		LanriNixLocation.getInstance().setActivity(a);
		LanriNixLocation.getInstance().updateLocation();
		TextView bar = (TextView) a.findViewById(R.id.txtLocation);
		// A network-derived position is labelled 网络: rather than GPS:.
		Wait.until(() -> bar.getText().toString().startsWith("网络:"));
		assertEquals("网络:长沙市芙蓉区五一大道", bar.getText().toString());
	}

	@Test
	public void aFixWithNoAddressShowsTheErrorAndTheScreenGoesOn() {
		Act_RouteMap a = Device.routeMap(false).get();
		TextView bar = (TextView) a.findViewById(R.id.txtLocation);
		// The bar text is kept to show that an address failure leaves it untouched.
		String before = bar.getText().toString();
		Device.gps(a, true);
		LanriNixLocation.getInstance().setActivity(a);
		LanriNixLocation.getInstance().updateLocation();
		// Beijing: outside every city the geocoder knows
		Device.giveFix(a, 39.90420, 116.40740);
		assertEquals("获取地址信息错误，请稍后重试", Wait.until(ShadowToast::getTextOfLatestToast));
		// The failure shows a toast, and the screen stays open.
		assertFalse(a.isFinishing());
		assertEquals(before, bar.getText().toString());
	}

	/** A screen holding route_MapView, as MapABCMapView.initActivity expects. */
	public static class MapHost extends MapActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			MapView v = new MapView(this, null);
			// initActivity looks the map up by this id, so the view must carry route_MapView.
			v.setId(R.id.route_MapView);
			setContentView(v);
		}

		@Override
		protected boolean isRouteDisplayed() {
			// MapActivity requires this override. No route is shown.
			return false;
		}
	}

	@Test
	public void mapABCMapViewCentresShowsAndRelaysFixes() {
		MapHost host = Robolectric.buildActivity(MapHost.class).setup().get();
		MapView v = (MapView) host.findViewById(R.id.route_MapView);
		MapABCMapView m = new MapABCMapView();
		m.initActivity(host, R.id.route_MapView);
		// Before any animateTo, the map centre's latitude is 39915000 in E6, which is 39.915.
		assertEquals(39915000, v.getProjection().fromPixels(v.getWidth() / 2, v.getHeight() / 2).getLatitudeE6());

		m.animateTo(new IDPoint(28.19409, 112.98228));
		// 112.98228 degrees is 112982280 in E6, allowing 1 unit of rounding.
		assertEquals(112982280, v.getProjection().fromPixels(v.getWidth() / 2, v.getHeight() / 2).getLongitudeE6(), 1);
		m.showMyLocation();
		// showMyLocation adds its overlay at the end of the overlay list.
		assertTrue(v.getOverlays().get(v.getOverlays().size() - 1) instanceof MyLocationOverlay);

		List<Location> got = new ArrayList<Location>();
		m.requestLocationUpdates(new LocationListener() {
			@Override
			public void onAddressChanged(String address) {
			}

			@Override
			public void onLocationChanged(Location location) {
				got.add(location);
			}
		});
		Location fix = new Location("gps");
		fix.setLatitude(28.1962);
		fix.setLongitude(112.9765);
		android.location.LocationManager lm = (android.location.LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
		// The gps provider must be enabled for the simulated position to reach listeners.
		shadowOf(lm).setProviderEnabled("gps", true);
		shadowOf(lm).simulateLocation(fix);
		Wait.until(() -> !got.isEmpty());
		assertEquals(28.1962, got.get(0).getLatitude(), 1e-9);
	}

	@Test
	public void mapABCMapViewsRemoveUpdatesStopsBothProviders() {
		MapHost host = Robolectric.buildActivity(MapHost.class).setup().get();
		MapABCMapView m = new MapABCMapView();
		m.initActivity(host, R.id.route_MapView);
		ShadowLocationManager lm = shadowOf((android.location.LocationManager) host.getSystemService(Context.LOCATION_SERVICE));
		m.requestLocationUpdates(LanriNixLocation.getInstance());
		// Requesting updates registers on gps, and removeUpdates then clears both the gps and
		// network lists.
		assertFalse(lm.getLocationUpdateListeners("gps").isEmpty());
		m.removeUpdates(LanriNixLocation.getInstance());
		assertTrue(lm.getLocationUpdateListeners("gps").isEmpty());
		assertTrue(lm.getLocationUpdateListeners("network").isEmpty());
	}

	@Test
	public void anAddressGoesToTheListenerGivenWithTheFix() {
		AtomicReference<String> got = new AtomicReference<String>();
		Location fix = new Location("gps");
		fix.setLatitude(28.19409);
		fix.setLongitude(112.98228);
		// getGeoAddress reports through onAddressChanged later, so the value is read with a wait.
		new NormalLocationManager(RuntimeEnvironment.getApplication()).getGeoAddress(fix, new LocationListener() {
			@Override
			public void onAddressChanged(String address) {
				got.set(address);
			}

			@Override
			public void onLocationChanged(Location location) {
			}
		});
		// The reply uses the same three fields getGoogleAddress gives: address, city part and
		// district.
		assertEquals("长沙市天心区解放西路|长沙市天心区解放西路|天心区", Wait.until(got::get));
	}

	@Test
	public void offsetPagesShiftAPointAndBackAndABadReplyLeavesItUnchanged() {
		// earth starts at 1,2 so that a failed conversion can be seen to leave it unchanged.
		IDPoint gps = new IDPoint(28.19409, 112.98228), mars = new IDPoint(), earth = new IDPoint(1, 2);
		assertTrue(LocationUtil.adjustLocation(gps, mars));
		// The shifted point lies more than 100 (by gps2m) from the input, and converting back
		// lands within 2.
		assertTrue(IDPoint.gps2m(gps.getLatitude(), gps.getLongitude(), mars.getLatitude(), mars.getLongitude()) > 100);
		assertTrue(LocationUtil.adjustToEarth(mars, earth));
		assertEquals(0, IDPoint.gps2m(gps.getLatitude(), gps.getLongitude(), earth.getLatitude(), earth.getLongitude()), 2);

		// outside China the pages answer the point itself, here 0,0: no usable answer
		earth = new IDPoint(1, 2);
		// Given 0,0, the conversion returns false and earth keeps 1,2.
		assertFalse(LocationUtil.adjustToEarth(new IDPoint(0, 0), earth));
		assertEquals(1, earth.getLatitude(), 0);
		assertEquals(2, earth.getLongitude(), 0);
	}
}
