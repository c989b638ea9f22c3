package com.lanrinix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dallevio.data.IDPoint;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IDallevioService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleWebViewTest {
	static final String MAP = "https://map-host.example/parking-map.html";

	/** Checks the map page was asked for, ends its load and gives what the screen then runs. */
	private static String loadMapPage(WebView v) {
		assertEquals(MAP, shadowOf(v).getLastLoadedUrl());
		shadowOf(v).getWebViewClient().onPageStarted(v, MAP, null);
		shadowOf(v).getWebViewClient().onPageFinished(v, MAP);
		return shadowOf(v).getLastLoadedUrl();
	}

	/** What the page's script gets from the screen's "android" object. */
	private static double script(WebView v, String method) throws Exception {
		return (Double) Device.call(shadowOf(v).getJavascriptInterface("android"), method);
	}

	/** The lots the server recommends near a point, as a list screen would hand them on. */
	private static List<ICompanyInfo> recommended(double lat, double lng) {
		IDallevioService s = ServiceManager.getDallevio();
		return s.getCompanyInfo(s.recommendCompany(1, lng, lat));
	}

	@Test
	public void companyListMarksTheBestLotOnTheMap() throws Exception {
		// a plain start once the app is initialised, with an empty list, waits for the list
		Robolectric.buildActivity(Act_More.class).setup();
		Device.storeLocation(28.19700, 112.97800, 1, "长沙市芙蓉区五一大道");
		Act_RouteMap_GoogleWebView a = Robolectric.buildActivity(Act_RouteMap_GoogleWebView.class).setup().get();
		a.onCompanyListChange(recommended(28.19620, 112.97650), false);
		assertEquals(2, a.app.getCompanyList().size());
		assertEquals("推荐停车场", a.title.getText().toString());
		WebView v = (WebView) a.findViewById(R.id.mapWebView);
		assertEquals("javascript:calcRoute();javascript:markParking('五一广场地下停车场',5)", loadMapPage(v));
		assertEquals(28.19620, script(v, "getEpLatitude"), 1e-9);
		assertEquals(112.97650, script(v, "getEpLongitude"), 1e-9);
		// the route starts where the user is
		assertEquals(28.19700, script(v, "getSpLatitude"), 1e-9);
		assertEquals(112.97800, script(v, "getSpLongitude"), 1e-9);
	}

	@Test
	public void noLotFoundCentresOnTheUser() {
		Robolectric.buildActivity(Act_More.class).setup();
		Device.storeLocation(28.19700, 112.97800, 1, "长沙市芙蓉区五一大道");
		Act_RouteMap_GoogleWebView a = Robolectric.buildActivity(Act_RouteMap_GoogleWebView.class).setup().get();
		a.onCompanyListChange(new ArrayList<ICompanyInfo>(), true);
		assertEquals("javascript:centerAt(28.197,112.978)", loadMapPage((WebView) a.findViewById(R.id.mapWebView)));
	}

	@Test
	public void positionRequestCentresThere() throws Exception {
		Act_More from = Robolectric.buildActivity(Act_More.class).setup().get();
		from.startPositionActivity(new IDPoint(28.1995, 112.9755));
		Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
		Act_RouteMap_GoogleWebView a = Robolectric.buildActivity(Act_RouteMap_GoogleWebView.class, i).setup().get();
		WebView v = (WebView) a.findViewById(R.id.mapWebView);
		assertEquals("javascript:centerAt(28.1995,112.9755)", loadMapPage(v));
		assertEquals(28.1995, script(v, "getLatitude"), 1e-9);
		assertEquals(112.9755, script(v, "getLongitude"), 1e-9);
		// a link followed away from the map: the page there gets nothing from the bridge
		shadowOf(v).getWebViewClient().onPageStarted(v, "https://www.example.com/", null);
		assertEquals(0, script(v, "getLatitude"), 0);
	}
}
