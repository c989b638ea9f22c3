/*
 * Turns a map point given through setBaiduLocation into the app's current location. In the
 * background it converts the point to GPS and asks the service for offset coordinates. It then
 * reverse-geocodes those through a web lookup and resolves the city id and its area list. On the
 * UI thread it stores all of this in DT_AppData and finishes the command; any exception along the
 * way sets failed, which shows a message dialog instead.
 */
package com.lanrinix.asynctask;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.ServiceManager;
import com.lanrinix.activity.LanrinixActivityHelper;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.maps.NormalLocationManager;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.location.LocationUtil;
import com.dallevio.utils.BT_HttpDownloader;

import java.util.List;
import java.util.Locale;

public class UpdateCurrentLocationTask extends LanrinixTask {
	/**
	 * Input that must be set before execute; it is stored back unchanged as the current Baidu
	 * position.
	 */
	IDPoint baidu;
	IDPoint gps;
	IDPoint mars_location;
	LanrinixActivityHelper h;
	long cid;
	String address;
	String[] areaList;

	public UpdateCurrentLocationTask(LanrinixBase activity) {
		super(activity);
	}
	
	public String getCommdName() {
		return "UpdateCurrentLocationTask";
	}	

	public void setBaiduLocation(IDPoint b) {
		baidu = b;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		h = new LanrinixActivityHelper(act.getActivity());
		h.showProgress( "更新位置", "正在更新位置信息");
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// The progress dialog closes first on both outcomes.
		h.hideProgress();
		if (failed) {
			errorMessage = "更新位置失败，请检查网络连接";
			showMessageAndContinue(LanrinixConstants.CMD_NULL);
			return;
		}
		ILocation loc = new ILocation();
		// The area name is a fixed marker, and the saved coordinates are the GPS ones, not the
		// offset ones.
		loc.setAreaName("GPS");
		loc.setAddress(address);
		loc.setCityId(cid);
		loc.setLatitude(gps.getLatitude());
		loc.setLongitude(gps.getLongitude());
		
		DT_AppData d = new DT_AppData(act.getActivity());
		d.setCurrentLocation(loc);
		d.setCurrentMarsPosition(mars_location);
		d.setCurrentBaiduPosition(baidu);
		d.setAreaList(areaList);
		
		// Resets the company-list loaded marker, since the location has changed.
		d.setLong("company_list_loaded", 0L);
		act.onCommandFinished(this);
	}
	
	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			gps = new IDPoint();
			LocationUtil.adjustFromBaidu(baidu, gps);
			mars_location = ServiceManager.getDallevio().gps2mars(gps); 
			// Locale.US keeps a dot as the decimal separator; coordinates use five decimals, for
			// example 39.91500,116.40400.
			String url = String.format(Locale.US, "http://so.zhisou.com/geo/geo.jsp?q=%.5f,%.5f", mars_location.getLatitude(),
					mars_location.getLongitude());

			address = null;
			BT_HttpDownloader d = new BT_HttpDownloader(act.getActivity());
			String rs = d.downloadUrl(url);
			// The parsed result is expected as "address|city name". A result without the separator
			// throws on addr[1] and is reported as failure.
			String[] addr = NormalLocationManager.getGoogleAddress(rs).split("\\|");
			address = addr[0];
			cid = ServiceManager.getDallevio().getCityId(addr[1]);
			List<String> al = ServiceManager.getDallevio().getCityArea(cid);
			areaList = al.toArray(new String[0]);
		} catch(Exception e) {
			failed = true;
		}
		return null;
	}
	
}
