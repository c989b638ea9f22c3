package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dallevio.data.IDPoint;
import com.lanrinix.activity.Act_WebMapView;
import com.lanrinix.data.DT_AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: Act_WebMapView loads the map page, locates, then centres the page on the stored mars position. */
@RunWith(RobolectricTestRunner.class)
public class WebMapTest {
	@Test
	public void mapPageIsCentredOnTheMarsPositionOnceLocated() throws Exception {
		Device.gps(RuntimeEnvironment.getApplication(), true);
		Act_WebMapView a = Robolectric.buildActivity(Act_WebMapView.class).setup().get();
		WebView map = (WebView) a.findViewById(R.id.mapWebView);
		String page = "https://so.parking-service.example/parking-map.html";
		assertEquals(page, shadowOf(map).getLastLoadedUrl());
		shadowOf(map).getWebViewClient().onPageStarted(map, page, null);

		Device.giveFix(a, 28.19620, 112.97650);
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
		assertEquals(mars.getLatitude(), (Double) Device.call(js, "getLatitude"), 0);
		assertEquals(mars.getLongitude(), (Double) Device.call(js, "getSpLongitude"), 0);
		// a link followed away from the map: the page there gets nothing from the bridge
		shadowOf(map).getWebViewClient().onPageStarted(map, "https://www.example.com/", null);
		assertEquals(0, (Double) Device.call(js, "getLatitude"), 0);
	}
}
