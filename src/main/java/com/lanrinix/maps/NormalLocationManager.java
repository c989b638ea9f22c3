/*
 * Supplies device locations and reverse-geocoded addresses. requestLocationUpdates starts a worker
 * thread for one cell-tower lookup, with a GSM fallback, and also registers GPS updates; both
 * paths deliver to the one stored listener. getGeoAddress downloads a JSON geocode on a new thread
 * and turns it into an address string through getGoogleAddress.
 */
package com.lanrinix.maps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dallevio.location.CellIDInfo;
import com.dallevio.location.CellIDInfoManager;
import com.dallevio.location.NetworkLocation;
import com.dallevio.utils.BT_HttpDownloader;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class NormalLocationManager implements LocationManager{

	LocationListener listener;
	android.location.LocationManager locationManager;
	MyLocationListener gpsListener = new MyLocationListener();
	Thread networkThread;
	
	Context context;
	public NormalLocationManager(Context ctx) {
		context = ctx;
	}
	@Override
	public void getGeoAddress(Location l, LocationListener addressListener) {

		// Locale.US keeps a dot as the decimal separator; latitude 28.2 and longitude 112.9 give
		// q=28.20000,112.90000.
		String url = String.format(Locale.US, "http://ditu.google.com/maps/geo?output=json&q=%.5f,%.5f", l.getLatitude(),
				l.getLongitude());
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				BT_HttpDownloader d = new BT_HttpDownloader(context);
				String rs = d.downloadUrl(url);
				String address = getGoogleAddress(rs);
				if( address == null ) {
					// A null result covers a failed download and any response getGoogleAddress
					// rejects; the Toast is posted to the main looper because it needs a thread
					// with a Looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "获取地址信息错误，请稍后重试", Toast.LENGTH_LONG).show();
						}
					});
				} else {
                    // Goes to the listener passed in, whether or not requestLocationUpdates ran.
                    addressListener.onAddressChanged(address);
				}
			}
		};
		Thread t = new Thread(r);
		t.start();

	}

	@Override
	public void removeUpdates(LocationListener l) {
		if( locationManager != null )
			locationManager.removeUpdates(gpsListener);
		networkThread = null;
	}
	
	/**
	 * Returns "address|city|district", or null for null or empty input, a status code other than
	 * 200, or any JSON error.
	 */
	public static String getGoogleAddress(String rs) {
		if( rs != null ) {
			int length = rs.length();
			try{
			if( length > 0 ) {
				JSONObject jsonObject = new JSONObject(rs);
				if( jsonObject != null ) {
					if(jsonObject.getJSONObject("Status").getString("code").equals("200")) {
						JSONObject jplaceobj = jsonObject.getJSONArray("Placemark").getJSONObject(0);
						String address = jplaceobj.getString("address"); 
						String city = null;
						String district = null;
						// If the locality path is missing, city and district stay null and address
						// keeps the placemark text; if the thoroughfare is missing, district may
						// still be set while address is unchanged.
						try {
							city = jplaceobj.getJSONObject("AddressDetails").getJSONObject("Country").getJSONObject("AdministrativeArea").getJSONObject("Locality").getString("LocalityName");
							try {
							district = jplaceobj.getJSONObject("AddressDetails").getJSONObject("Country").getJSONObject("AdministrativeArea").getJSONObject("Locality").getJSONObject("DependentLocality").getString("DependentLocalityName");
							String tf = jplaceobj.getJSONObject("AddressDetails").getJSONObject("Country").getJSONObject("AdministrativeArea").getJSONObject("Locality").getJSONObject("DependentLocality").getJSONObject("Thoroughfare").getString("ThoroughfareName");
							address = city + district + tf;
							} catch (Exception ex1) {
							}
						}
						catch (Exception ex) {
							
						}
						
						// The city found above is then replaced: the lowercased address maps to a
						// Chinese name when it contains one of six known names, or else stands as
						// the city. Address "Changsha, Hunan" with no district gives "Changsha,
						// Hunan|长沙|null".
						String cc = address.toLowerCase();
						if( cc.contains("haikou"))
							cc = "海口";
						else if( cc.contains("changsha"))
							cc = "长沙";
						else if( cc.contains("zhuzhou"))
							cc = "株洲";
						else if( cc.contains("guangzhou"))
							cc = "广州";
						else if( cc.contains("chongqing"))
							cc = "重庆";
						else if( cc.contains("xiangtan"))
							cc = "湘潭";
						city = cc;

						return address + "|" + city + "|" + district;
					} 
				}				
			}
			} catch( Exception ex ) {
				
			}
		}
		return null;
	}
	
	@Override
	public void requestLocationUpdates(LocationListener locationListener) {
		listener = locationListener;
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				try {
				    Looper.prepare();
				}
				catch (Exception ex){}
				CellIDInfoManager mgr = new CellIDInfoManager();
				ArrayList<CellIDInfo> cells = mgr.getCellIDInfo(context);
				// The cell-tower lookup is tried first and gsmLocation only when it returns null;
				// if both fail, nothing is delivered.
				Location loc = NetworkLocation.callGear(cells);
				if( loc == null ) {
					loc = NetworkLocation.gsmLocation(context);
				}
				if( loc != null ) {
					loc.setProvider(android.location.LocationManager.NETWORK_PROVIDER);
					if( listener != null ) {
						listener.onLocationChanged(loc);
					}
				}
			}
		};
		networkThread = new Thread (r);
		networkThread.start();
		if( locationManager == null ) {
		    locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		// GPS fixes come at most every 5000 ms and after 10 metres; this overload delivers
		// callbacks on the calling thread's looper, so the caller needs one, such as the main
		// thread.
		locationManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER,
					5000, 10, gpsListener);		
	}
	
	/**
	 * Forwards GPS fixes to whichever listener is stored at the time, so a later
	 * requestLocationUpdates redirects them without re-registering.
	 */
	class MyLocationListener implements android.location.LocationListener {

		public MyLocationListener() {
			
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
		@Override
		public void onProviderEnabled(String provider) {

		}
		@Override
		public void onProviderDisabled(String provider) {

		}
		@Override
		public void onLocationChanged(Location location) {
			if( listener != null )
				listener.onLocationChanged(location);
		}
	}
	
}
