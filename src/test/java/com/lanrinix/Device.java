package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.caucho.hessian.client.HessianProxyFactory;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.data.IUserInfo;
import com.dallevio.location.LocationUtil;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;
import com.lanrinix.data.DT_AppData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the tests hand the app as the device, the user, a page or the server would, and read back from its screens. */
public final class Device {
	/** Turns the GPS provider on or off. */
	public static void gps(Context c, boolean on) {
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** Gives a GPS fix once the screen's locate task listens for one. */
	public static void giveFix(Context c, double lat, double lng) {
		giveFix(c, LocationManager.GPS_PROVIDER, lat, lng);
	}

	/** Gives a fix of that provider once the screen's locate task listens to it. */
	public static void giveFix(Context c, String provider, double lat, double lng) {
		ShadowLocationManager lm = shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE));
		Wait.until(() -> !lm.getLocationUpdateListeners(provider).isEmpty());
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		lm.simulateLocation(l);
	}

	/** The older main screen, started with GPS on or off (off: its start ends at the GPS alert). */
	public static ActivityController<Act_RouteMap> routeMap(boolean gpsOn) {
		ActivityController<Act_RouteMap> c = Robolectric.buildActivity(Act_RouteMap.class);
		gps(c.get(), gpsOn);
		return c.setup();
	}

	/** Runs the step while the server answers nothing at its path: every call fails as with no network. */
	public static void serverDown(Runnable step) throws Exception {
		DallevioServiceCacheImpl impl = ServiceManager.instance.impl;
		IDallevioService working = impl.srv;
		impl.srv = (IDallevioService) new HessianProxyFactory().create(IDallevioService.class,
				LanrinixConstants.SRV_NAME + "noSuchService");
		try {
			step.run();
		} finally {
			impl.srv = working;
		}
	}

	/** Stores a located place as FindLocationTask does ("GPS", its address, city and point). */
	public static DT_AppData storeLocation(double lat, double lng, long city, String address) {
		ILocation loc = new ILocation();
		loc.setAreaName("GPS");
		loc.setAddress(address);
		loc.setCityId(city);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		DT_AppData d = new DT_AppData(RuntimeEnvironment.getApplication());
		d.setCurrentLocation(loc);
		return d;
	}

	/** The point on Baidu's map, as FindLocationTask converts a fix. */
	public static IDPoint baidu(double lat, double lng) {
		IDPoint b = new IDPoint();
		assertTrue(LocationUtil.adjustToBaidu(new IDPoint(lat, lng), b));
		return b;
	}

	/** Stores the user as a login does (id 0: nobody logged in). */
	public static void logIn(long id, String name) {
		IUserInfo u = new IUserInfo();
		u.setId(id);
		u.setName(name);
		new DT_AppData(RuntimeEnvironment.getApplication()).setLoginUser(u);
	}

	/** Presses the back key on a screen; true when the screen handled it. */
	public static boolean back(Activity a) {
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The url Act_WebView's page last loaded. */
	public static String lastUrl(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** The "lanrinix" interface Act_WebView hands its page's script. */
	public static Object page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("lanrinix");
	}

	/** Calls a method of a script interface by name, as the page's script does. */
	public static Object call(Object js, String name, Object... args) throws Exception {
		for (Method m : js.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(js, args);
			}
		throw new NoSuchMethodException(name);
	}

	/** The message of the latest dialog, which must be an alert; null while none has shown. */
	public static String alertText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? null : shadowOf((AlertDialog) d).getMessage().toString();
	}

	/** Waits for an alert other than a task's progress box. */
	public static AlertDialog shownAlert() {
		return Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog ? null
				: ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Presses a place picker's confirm and gives what it answers (RESULT_OK) once it finishes. */
	public static Intent confirmedPlace(Activity a) {
		a.findViewById(R.id.btnSetting).performClick();
		Intent r = Wait.until(() -> a.isFinishing() ? shadowOf(a).getResultIntent() : null);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return r;
	}

	/** The name in a list's row. */
	public static String rowName(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.itemName)).getText().toString();
	}

	/** The parking markers on a Baidu map: lot id to price label. */
	public static Map<String, String> markers(MapView map) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Overlay o : map.getOverlays())
			if (o instanceof ItemizedOverlay) {
				ItemizedOverlay<?> items = (ItemizedOverlay<?>) o;
				for (int i = 0; i < items.size(); i++)
					m.put(items.getItem(i).getSnippet(), items.getItem(i).getTitle());
				break;
			}
		return m;
	}

	/** The points of the route drawn on a Baidu map, or null while none is. */
	@SuppressWarnings("unchecked")
	public static List<GeoPoint> route(MapView map) {
		for (Overlay o : map.getOverlays())
			if (o instanceof RouteOverlay)
				try {
					Field f = RouteOverlay.class.getDeclaredField("route");
					f.setAccessible(true);
					Object r = f.get(o);
					Field p = r.getClass().getDeclaredField("points");
					p.setAccessible(true);
					return (List<GeoPoint>) p.get(r);
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
		return null;
	}

	/** The lots the server lists for a place and filter, in its order, without the list's last (placeholder) entry. */
	public static List<Long> serverIds(long city, double lat, double lng, String filter) {
		List<Long> ids = new ArrayList<Long>(ServiceManager.getRawDallevioService().findCompany(city, lng, lat, filter, 0, 100));
		ids.remove(ids.size() - 1);
		return ids;
	}

	/** The lot of that name the server finds near a point in city 1, or null. */
	public static ICompanyInfo lotNamed(String name, double lat, double lng, String filter) {
		IDallevioService srv = ServiceManager.getRawDallevioService();
		for (ICompanyInfo c : srv.getCompanyInfo(srv.findCompany(1, lng, lat, filter, 0, 100)))
			if (name.equals(c.getName()))
				return c;
		return null;
	}
}
