/*
 * Single shared relay that turns location fixes into ILocation values for Act_RouteMap.
 * setActivity creates the location manager, so it must run before updateLocation asks that manager
 * for updates. Each fix is stored together with a provider label, and then reverse geocoding is
 * requested. The returned address completes the ILocation, which is posted to the activity's UI
 * thread. A null fix is reported to the activity as null.
 */
package com.lanrinix;

import android.location.Location;

import com.lanrinix.maps.LocationListener;
import com.lanrinix.maps.LocationManager;
import com.lanrinix.maps.NormalLocationManager;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;

public class LanriNixLocation implements LocationListener {

	static LanriNixLocation inst = new LanriNixLocation();

	Act_RouteMap act;
	LocationManager lm;
	
	public static LanriNixLocation getInstance() {
		return inst;
	}

	public LocationManager getLocationManager() {
		return lm;
	}

	public void setLocationManager(LocationManager lm) {
		this.lm = lm;
	}

	public LanriNixLocation() {
	}

	public void setActivity(Act_RouteMap act) {
		this.act = act;
		
		// The manager is stored on the shared instance rather than on this one; the two are the
		// same object when this is called through getInstance().
		LanriNixLocation.getInstance().setLocationManager(new NormalLocationManager(act.getApplicationContext()));
	}

	String locationType;
	IDPoint currentLocation;
	@Override
	public void onLocationChanged(Location l) {
		if (l != null) {
			currentLocation = new IDPoint();
			currentLocation.setLatitude(l.getLatitude());
			currentLocation.setLongitude(l.getLongitude());
			locationType = l.getProvider();
			// A provider named gps, in any letter case, is labelled GPS; every other provider gets
			// the network label.
			if ("gps".equalsIgnoreCase(locationType))
				locationType = "GPS";
			else
				locationType = "网络";
			// The coordinates and the label are kept in fields because onAddressChanged, which
			// this call leads to, reads them to build the result.
			lm.getGeoAddress(l, this);
		} else {
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					act.onLocationUpdated(null);
				}
			});
		}
	}

	@Override
	public void onAddressChanged(String strAddr) {
		// The address arrives as "address|city"; the pipe is escaped because split takes a regex.
		// For "X Road|Y City", addr[0] is the street part and addr[1] is the city looked up for
		// its id. With no pipe, addr[1] throws ArrayIndexOutOfBoundsException.
		String[] addr = strAddr.split("\\|");
		final long cid = ServiceManager.getDallevio().getCityId(addr[1]); 
		final ILocation l = new ILocation();
		l.setAreaName(locationType);
		l.setAddress(addr[0]);
		l.setCityId(cid);
		l.setLatitude(currentLocation.getLatitude());
		l.setLongitude(currentLocation.getLongitude());
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				act.onLocationUpdated(l);
			}
		});
	}
	
	public void updateLocation() {
		lm.requestLocationUpdates(this);
	}
}
