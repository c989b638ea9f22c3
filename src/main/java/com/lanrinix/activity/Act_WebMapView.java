/*
 * Shows a web map page in a WebView with JavaScript enabled. It exposes a bridge named "android"
 * whose getters return coordinates only while the current page is MAP_URL. On create it loads
 * MAP_URL and starts a FindLocationTask. onCommandFinished then reads the current position from
 * DT_AppData and calls the page's centerAt script with it. pageUrl is written by the WebViewClient
 * on each page start and read by ownPage from the bridge calls.
 */
package com.lanrinix.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrinix.LanrinixApp;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.asynctask.FindLocationTask;
import com.lanrinix.asynctask.LanrinixTask;
import com.lanrinix.data.DT_AppData;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;

public class Act_WebMapView extends Activity implements LanrinixBase{
	/**
	 * ownPage compares this by exact string equality, so it must match the URL the WebView reports
	 * on page start character for character.
	 */
	String MAP_URL = "https://so.parking-service.example/parking-map.html";
	/** The page the view is on, noted as each starts; the script bridge answers only MAP_URL. */
	volatile String pageUrl;
	WebView webView;
	IDPoint currentLocation = new IDPoint();
	IDPoint parkingLocation = new IDPoint();
	IParkingInfo parkingInfo;
	ICompanyInfo parking;
	boolean forceTuiJian = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LanrinixApp)getApplication()).addActivity(this);
		setContentView(R.layout.pact_webmapview); 
		webView = (WebView)findViewById(R.id.mapWebView);
		webView.getSettings().setJavaScriptEnabled(true);  
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The bridge is registered before setupNavigationMap loads the first page, so the page can
		// call it from the start.
		webView.addJavascriptInterface(new JavaScriptInterface(), "android");
		setupNavigationMap();
		doCommand(LanrinixConstants.CMD_FIND_LOCATION, null, null); // update position
	}
	
	@Override
	public void doCommand(int cid, Object param1, Object param2) {
		// Only CMD_FIND_LOCATION is handled; any other id does nothing.
		switch(cid){
		case LanrinixConstants.CMD_FIND_LOCATION:
		{
			FindLocationTask f = new FindLocationTask(this);
			f.execute(0, 0, 0);
		}; break;
		}
	}
	
	@Override
	public void onCommandFinished(LanrinixTask t) {
		DT_AppData d = new DT_AppData(this);
		IDPoint p = d.getCurrentMarsPosition();
		currentLocation = p;
		// The doubles are joined with Java's default formatting, giving for example
		// javascript:centerAt(39.915,116.404);. It only takes effect once the loaded page defines
		// centerAt.
		String jsString = "javascript:centerAt(" + p.getLatitude() + "," + p.getLongitude() + ");";
		webView.loadUrl(jsString);
	}
	
	@SuppressWarnings("deprecation")
	void setupNavigationMap() {
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageUrl = url;
			}
			public void onPageFinished(WebView view, String url) {
			}
		});
		// onPageStarted records the URL before the page's scripts run, so ownPage is current when
		// they call the bridge.
		webView.loadUrl(MAP_URL);
	}
	
	private String makeDirectionJS() {
		return "javascript:calcRoute()";
	}
	
	private String markParking() {
		return "javascript:markParking('" + parking.getName()+ "'," + (parkingInfo.getPrice1()/100) + ")";
	}
	
	/**
	 * Returns false until a page has started, because pageUrl is still null and equals handles
	 * null.
	 */
	boolean ownPage() {
		return MAP_URL.equals(pageUrl);
	}
	
	private class JavaScriptInterface {
        public void alert() {
        }
        public void alertRouteError() {
        }
        /**
         * A page other than MAP_URL gets 0 from each getter.
         */
        public double getLatitude() {
        	return ownPage() ? currentLocation.getLatitude() : 0;
        }
        public double getLongitude() {
        	return ownPage() ? currentLocation.getLongitude() : 0;
        }
        /**
         * getSpLatitude and getSpLongitude return the same values as getLatitude and getLongitude;
         * the getEp pair reads parkingLocation.
         */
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
        public void onParkingInfoClicked() {
        }
    }
	
	@Override
	public Activity getActivity() {
		return this;
	}
}
