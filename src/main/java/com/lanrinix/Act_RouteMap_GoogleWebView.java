/*
 * Shows a map page in a WebView with JavaScript enabled and drives it with javascript: URLs loaded
 * when the page finishes. A bridge object named "android" lets the page read the start and lot
 * points, raise alerts or open the parking screen. setupMapView picks by intent action: a
 * select-point start centres on a point parsed from the "position" extra, and other starts route
 * to the app's best parking lot, or only centre when no lot is found. Each page client records the
 * URL being loaded, and every bridge method answers only while MAP_URL is the page.
 */
package com.lanrinix;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrinix.data.DT_AppData;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;

import java.util.List;

public class Act_RouteMap_GoogleWebView extends BaseActivity {
	WebView webView;
	String MAP_URL = "https://map-host.example/parking-map.html";
	/** The page the view is on, noted as each starts; the script bridge answers only MAP_URL. */
	volatile String pageUrl;
	/**
	 * Start and end points handed to the page through the bridge's getSp and getEp methods.
	 */
	IDPoint currentLocation = new IDPoint();
	IDPoint parkingLocation = new IDPoint();
	IParkingInfo parkingInfo;
	ICompanyInfo parking;
	/**
	 * Loaded by setupPositionMap's page client once the page finishes; setupNavigationMap sets it
	 * too, but its own client loads the route scripts instead.
	 */
	String jsString;
	/**
	 * Set by onCompanyListChange so setupMapView takes the recommend branch whatever the intent
	 * action.
	 */
	boolean forceTuiJian = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean bInited = ((LanrinixApp) getApplication()).inited();
		viewResourceId = R.layout.act_routemap_google;
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.mapWebView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		webView.addJavascriptInterface(new JavaScriptInterface(), "android");
		// Only a select-point start of an initialised app sets its map up now; others wait for the list.
		if (!bInited || !"com.lanrinix.select_point".equalsIgnoreCase(getIntent().getAction()))
			this.showCoverImage();
		else
			setupMapView();
	}

	void setupMapView() {
		Intent i = this.getIntent();
		if ("com.lanrinix.select_point".equalsIgnoreCase(i.getAction())) {
			String pos = i.getStringExtra("position");
			if (pos != null)
				currentLocation.parsePoint(pos);
			setupPositionMap();
		} else if (forceTuiJian || "com.lanrinix.recommend_parking".equalsIgnoreCase(i.getAction())) {
			this.title.setText("推荐停车场");
			this.btnLeft.setVisibility(View.GONE);
			this.btnRight.setText("附近停车场");
			this.btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			setupNavigationMap();
		} else {
			setupNavigationMap();
		}

	}

	void setupPositionMap() {
		webView.setWebViewClient(new MapPageClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				webView.loadUrl(jsString);
			}
		});
		jsString = "javascript:centerAt(" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + ")";
		webView.loadUrl(MAP_URL);
	}

	void setupNavigationMap() {
		LanrinixApp application = ((LanrinixApp) getApplication());
		long parkingId = application.getBestParking();
		ILocation here = new DT_AppData(this).getCurrentLocation();
		// The start point comes from the stored location; the lot's coordinates are in millionths
		// of a degree, so 121473700 becomes 121.4737.
		currentLocation = new IDPoint(here.getLatitude(), here.getLongitude());
		parking = ServiceManager.getCompanyInfoById(parkingId);
		parkingInfo = ServiceManager.getParkingInfoById(parkingId);
		// With no lot to go to, the map only centres on the user.
		if (parking == null) {
			setupPositionMap();
			return;
		}
		parkingLocation.setLatitude(((double) parking.getLatitude()) / 1000000);
		parkingLocation.setLongitude(((double) parking.getLongitude()) / 1000000);

		webView.setWebViewClient(new MapPageClient() {
			@Override
			public void onPageFinished(WebView view, String url) {

				// Route and marker scripts are joined with ";" and loaded as one URL after the
				// page finishes.
				webView.loadUrl(makeDirectionJS() + ";" + markParking());
			}
		});
		jsString = "javascript:centerAt(" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + ")";
		webView.loadUrl(MAP_URL);
	}

	private String makeDirectionJS() {
		return "javascript:calcRoute()";
	}

	private String markParking() {
		// 名称放在JS字符串中，需要转义
		String name = parking.getName();
		if (name != null)
			name = name.replace("\\", "\\\\").replace("'", "\\'");
		// The price argument is getPrice1() divided by 100.
		return "javascript:markParking('" + name + "'," + parkingInfo.getPrice1() / 100 + ")";
	}

	class MapPageClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records every page start, so ownPage turns false as soon as the view begins loading
			// another URL.
			pageUrl = url;
		}
	}

	boolean ownPage() {
		return MAP_URL.equals(pageUrl);
	}

	private class JavaScriptInterface {

		public double getLatitude() {
			// Each bridge method returns 0 or does nothing unless ownPage() is true; getSpLatitude
			// and getSpLongitude return the same values as getLatitude and getLongitude.
			return ownPage() ? currentLocation.getLatitude() : 0;
		}

		public void alert() {
			if (ownPage())
				showAlert("fffffff");
		}

		public void alertRouteError() {
			if (ownPage())
				showAlert("路径搜索失败");
		}

		public double getLongitude() {
			return ownPage() ? currentLocation.getLongitude() : 0;
		}

		public double getSpLatitude() {
			return ownPage() ? currentLocation.getLatitude() : 0;
		}

		public double getSpLongitude() {
			return ownPage() ? currentLocation.getLongitude() : 0;
		}

		public double getEpLatitude() {
			return ownPage() ? parkingLocation.getLatitude() : 0;
		}

		public double getEpLongitude() {
			return ownPage() ? parkingLocation.getLongitude() : 0;
		}
		
		public void onParkingInfoClicked(){
			if (ownPage())
				startParkingActivity();
		}
	}

	@Override
	public void locationChanged(ILocation l) {
	}

	@Override
	public void onCompanyListChange(List<ICompanyInfo> companyList, boolean ended) {
		// Each batch is appended to the app's company list. While more is expected, one empty
		// ICompanyInfo follows the batch. Every call reloads the map page through setupMapView in
		// recommend mode and then shows the content.
		app.getCompanyList().addAll(companyList);
		if (!ended){
			ICompanyInfo c = new ICompanyInfo();
			app.getCompanyList().add( c);
		}
		forceTuiJian = true;
		setupMapView();
		showContent();
	}
}
