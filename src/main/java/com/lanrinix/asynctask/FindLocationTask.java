/*
 * Gets a one-time position fix and turns it into stored location data. onPreExecute registers this
 * task as a listener on the GPS and network providers, and the background thread polls for the
 * first fix for up to 60 seconds. The fix is converted to shifted map coordinates and
 * reverse-geocoded to an address and city id. onPostExecute unregisters the listener and, on
 * success, writes the position, area list and location to DT_AppData. Listener registration and
 * the START/STOP commands to the host happen on the calling thread, and polling happens in the
 * background.
 */
package com.lanrinix.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.ServiceManager;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.activity.LanrinixStatus;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.maps.NormalLocationManager;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.location.LocationUtil;
import com.dallevio.utils.BT_HttpDownloader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint({ "ParserError", "ParserError" })
public class FindLocationTask extends LanrinixTask implements LocationListener {
	public TextView status = null;  	
	private LocationManager locationManager;
    boolean showError=false;
    
    
	// Written by onLocationChanged on the listener's thread and polled from doInBackground, hence
	// volatile.
	private volatile IDPoint location = null;
	private IDPoint marsPosition;
	IDPoint baidu;
	private ILocation loc = null;
	private List<String> areaList;
	// Stays null when the host does not implement LanrinixStatus, because the failed cast is
	// swallowed; progress display is then skipped.
	LanrinixStatus ps;
	
	public FindLocationTask(LanrinixBase act){
		super(act);
		try{
			ps = (LanrinixStatus)act;
		}catch(Exception ex){}
	}
	
	@Override
	public String getCommdName(){
		return "FindLocationTask";
	}
	
	@Override
	protected void onPreExecute() {
		if (ps!=null)ps.showProgress(null, "正在GPS定位");
		try
		{
			locationManager = (LocationManager) act.getActivity().getSystemService(Context.LOCATION_SERVICE);			
		 	if (locationManager!=null)
		 	{
		 		// Both providers are requested as long as at least one is enabled, with a 1000 ms
		 		// interval and a 0 m minimum distance, so any movement reports.
		 		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
		 			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		             locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
		 		}
		 	}
		}catch(Exception ex){
			showError = true;
			errorMessage = "定位失败";
		}
		try{
			act.doCommand(LanrinixConstants.CMD_START_LOCATIONMANAGER, this, null);
		}catch(Exception ex){}
	}

	@Override
	protected Integer doInBackground(Integer... params) {	
		try
		{
			// prepare throws if the thread already has a Looper, which is why the call is wrapped
			// and the error ignored.
			Looper.prepare();
		}catch(Exception ex){}
		// Gives up immediately when onPreExecute has already stored an error message.
		if (errorMessage != null) return 0;
		// wait up to 60 seconds for the first location fix
		for(int i=0;i<60;i++){
			if (location!=null) break;
			try{
                Thread.sleep(1000);
            }
            catch(Exception e){}
		}
		if (location!=null){
			// The reverse-geocode query uses the shifted position, while loc below keeps the raw
			// GPS latitude and longitude.
			marsPosition = ServiceManager.getDallevio().gps2mars(location);
			baidu=new IDPoint();
			LocationUtil.adjustToBaidu(location, baidu);
			String url = String.format(Locale.US, "http://service.example/geo/geo.jsp?q=%.5f,%.5f",marsPosition.getLatitude(),marsPosition.getLongitude());
			BT_HttpDownloader d = new BT_HttpDownloader(act.getActivity());
			String rs = d.downloadUrl(url);
			try{
				// The parsed address is expected as "address|city": for "Main St|Springfield",
				// ss[0] becomes the address and ss[1] is looked up as the city id whose areas are
				// loaded.
				String [] ss= NormalLocationManager.getGoogleAddress(rs).split("\\|");
				long cid = ServiceManager.getDallevio().getCityId(ss[1]);
				areaList = ServiceManager.getDallevio().getCityArea(cid);
				if (areaList==null) areaList = new ArrayList<String>();		 				
 				loc=new ILocation();
 				loc.setAreaName("GPS");
 				loc.setAddress(ss[0]);
 				loc.setCityId(cid);
 				loc.setLatitude(location.getLatitude());
 				loc.setLongitude(location.getLongitude());				
			}	
	        catch(Exception ex){
	        	// The stack trace is written into a local buffer only; the failure is reported
	        	// through showError and errorMessage.
	        	StringWriter stringWriter = new StringWriter();
		        PrintWriter printWriter = new PrintWriter(stringWriter); 
		    	ex.printStackTrace(printWriter);
		        showError = true;
		        errorMessage = "定位失败";
	        }
		}		
		else{
			showError = true;
			errorMessage = "定位失败";
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Listening stops here whether the fix succeeded or failed.
		if (locationManager!=null) locationManager.removeUpdates(this);
			act.doCommand(LanrinixConstants.CMD_STOP_LOCATIONMANAGER, null, null);
			if (showError)
			{			
				showErrorAndCancel(LanrinixConstants.CMD_FIND_LOCATION);
			}
			else
			{
				DT_AppData d = new DT_AppData(act.getActivity());  
				d.setAreaList(areaList.toArray(new String[0]));
				d.setCurrentMarsPosition(marsPosition);
				d.setCurrentBaiduPosition(baidu);
				d.setCurrentLocation(loc);
				// Resetting this flag to 0 marks the company list as stale; GetCompanyListTask
				// sets it back to 1 after it loads.
				d.setLong("company_list_loaded", 0);
				if (status!=null)
					status.setText("定位成功");
				// Only the success path notifies the host here; the error path goes through
				// showErrorAndCancel.
				act.onCommandFinished(this);
			}			
	}
	

    
    // Each update replaces the previous point, and only latitude and longitude are kept.
    @Override
    public void onLocationChanged(Location newLocation) {
    	 location = new IDPoint(newLocation.getLatitude(), newLocation.getLongitude());
    }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }


}
