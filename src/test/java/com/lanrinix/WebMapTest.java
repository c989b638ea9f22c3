package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.dallevio.data.IDPoint;
import com.lanrinix.activity.Act_WebMapView;
import com.lanrinix.data.DT_AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** J14: Act_WebMapView loads the map page, locates, then centres the page on the stored mars position. */
@RunWith(RobolectricTestRunner.class)
public class WebMapTest {
	@Test
	public void mapPageIsCentredOnTheMarsPositionOnceLocated() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Act_WebMapView a = Robolectric.buildActivity(Act_WebMapView.class).setup().get();
		WebView map = (WebView) a.findViewById(R.id.mapWebView);
		assertEquals("http://so.parking-service.example/parking-map.html", shadowOf(map).getLastLoadedUrl());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(28.19620);
		fix.setLongitude(112.97650);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		String centre = Wait.until(() -> {
			String u = shadowOf(map).getLastLoadedUrl();
			return u.startsWith("javascript:centerAt(") ? u : null;
		});
		IDPoint mars = new DT_AppData(a).getCurrentMarsPosition();
		assertEquals("javascript:centerAt(" + mars.getLatitude() + "," + mars.getLongitude() + ");", centre);
		// the mars (GCJ-02) position is the fix moved by a few hundred metres
		double moved = Math.abs(mars.getLatitude() - 28.19620) + Math.abs(mars.getLongitude() - 112.97650);
		assertTrue(moved > 1e-4 && moved < 1e-2);

		Object js = shadowOf(map).getJavascriptInterface("android");
		assertEquals(mars.getLatitude(), (Double) call(js, "getLatitude"), 0);
		assertEquals(mars.getLongitude(), (Double) call(js, "getSpLongitude"), 0);
	}

	/** Calls a method of the script interface by name, as the page's script does. */
	private static Object call(Object js, String name, Object... args) throws Exception {
		for (Method m : js.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(js, args);
			}
		throw new NoSuchMethodException(name);
	}
}
