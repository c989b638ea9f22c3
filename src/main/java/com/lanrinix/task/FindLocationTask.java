/*
 * Gets a position fix and resolves it to an address, city and area list for the map screen.
 * onPreExecute registers this task as a GPS and network location listener. onLocationChanged
 * writes the volatile location field, which doInBackground polls once per second for up to two
 * minutes. A fix is converted with gps2mars, reverse-geocoded over HTTP and mapped to a city id.
 * onPostExecute removes the listener, then either offers a retry or stores the results and
 * dispatches parking recommendation and a list reload.
 */
package com.lanrinix.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.ServiceManager;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.maps.NormalLocationManager;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.utils.BT_HttpDownloader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint({ "ParserError", "ParserError" })
public class FindLocationTask extends BaseTask implements LocationListener {

	// Written by the listener callback and read by the polling loop on the worker thread; volatile
	// makes each new fix visible there.
	private volatile IDPoint location = null;
	private LocationManager locationManager;
	boolean showError = false;

	private IDPoint marsPosition;
	private ILocation loc = null;
	private List<String> areaList;

	@Override
	protected void onPreExecute() {
		try {
			locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
			// Updates are requested only when the GPS provider is enabled; otherwise errorMessage
			// is set here, and doInBackground then skips all of its work.
			if((locationManager != null)&&(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
            			1000, 0, this);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
            			1000, 0, this);
			} else {
				showError = true;
				errorMessage = "请打开GPS定位功能";
			}
		} catch (Exception e) {
			showError = true;
			errorMessage = "请打开GPS定位功能";
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			// Prepares a looper on the worker thread and ignores the exception thrown when one
			// already exists.
			Looper.prepare();
		} catch (Exception e) {
		}

		// errorMessage is still null only if the listener registration above succeeded.
		if (errorMessage == null) {
			// Wait up to 120 seconds for a first fix
			for (int i = 0; i < 120; ++i) {
				if (location != null) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}

			if (location != null) {
				marsPosition = ServiceManager.getDallevio().gps2mars(location);
				// Locale.US keeps a decimal point in the coordinates whatever the device locale
				// is; five decimals are sent.
				String url = String.format(Locale.US, "http://so.example/geo.jsp?q=%.5f,%.5f",
						marsPosition.getLatitude(), marsPosition.getLongitude());
				BT_HttpDownloader d = new BT_HttpDownloader(act);
				String rs = d.downloadUrl(url);
				try {
					// The geocoder result is split as "address|city"; a missing city part throws,
					// which leads to the error branch below.
					String[] addr = NormalLocationManager.getGoogleAddress(rs).split("\\|");
					long cid = ServiceManager.getDallevio().getCityId(addr[1]);
					areaList = ServiceManager.getDallevio().getCityArea(cid);
					if (areaList == null) {
						areaList = new ArrayList<String>();
					}
					loc = new ILocation();
					loc.setAreaName("GPS");
					loc.setAddress(addr[0]);
					loc.setCityId(cid);
					loc.setLatitude(location.getLatitude());
					loc.setLongitude(location.getLongitude());
				} catch (Exception e) {
					StringWriter stringWriter = new StringWriter();
					PrintWriter printWriter = new PrintWriter(stringWriter);
					e.printStackTrace(printWriter);
					showError = true;
					// The stack trace is appended to the message shown to the user.
					errorMessage = "定位失败，可能是网络问题，请重试\n" + stringWriter.getBuffer().toString();
				}
			} else {
				showError = true;
				errorMessage = "定位失败，您处在室内环境？请重试";
			}
			return null;
		}
		else {
			// onPostExecute does not read the return value; showError carries the outcome.
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Listening stops in every outcome, so the providers don't keep delivering fixes after the
		// task ends.
		if (locationManager != null)
			locationManager.removeUpdates(this);
		if (showError) {
			showErrorAndRetry(LanrinixConstants.CMD_FIND_LOCATION);
		}
		else {
			DT_AppData d = new DT_AppData(act);
			// areaList is non-null here because every path that leaves it unset also sets
			// showError.
			d.setAreaList(areaList.toArray(new String[0]));
			d.setCurrentMarsPosition(marsPosition);
			act.onLocationUpdated(loc);
			if (errorMessage != null) {
				showMessageAndContinue(LanrinixConstants.CMD_RECOMMEND_PARKING);
			}
			else {
				act.doCommand(LanrinixConstants.CMD_RECOMMEND_PARKING);
			}
			// The list reload is dispatched right after the recommendation step in both branches.
			act.doCommand(LanrinixConstants.CMD_RELOAD_PARKINGLIST);
		}
	}

	@Override
	public void onLocationChanged(Location newLocation) {
		location = new IDPoint(newLocation.getLatitude(), newLocation.getLongitude());
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
