/*
 * Process-wide state shared by the activities. onCreate installs the crash handler and sends any
 * stored reports. initialize sets the default loader image once, however many activities call it.
 * The company list and area list are kept here for all screens. The activity registry lets
 * finishAll close every open screen and then end the process.
 */
package com.lanrinix;

import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.dorrafen.dallevio.ICompanyInfo;
import com.dallevio.utils.BT_imageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class LanrinixApp extends Application {

	/**
	 * Every activity passed to addActivity, so finishAll can close them together; held weakly, so
	 * a destroyed one is freed.
	 */
	private WeakHashMap<Activity, Boolean> activities = new WeakHashMap<Activity, Boolean>();

	private boolean inited = false;
	
	ArrayList<ICompanyInfo> companyItems = new ArrayList<ICompanyInfo>(100);
	public ArrayList<ICompanyInfo> getCompanyList() {
		return companyItems;
	}
	
	public long getBestParking() {
		// The first company in the list is taken as the best one, so this depends on the list's
		// order; an empty list gives 0.
		return companyItems.isEmpty()?0:companyItems.get(0).getId();
	}
	
	List<String> areaList = new ArrayList<String>();
	public List<String> getAreaList() {
		return areaList;
	}

	public void setAreaList(String[] al) {
		// The list object is cleared and refilled rather than replaced, so callers that already
		// hold it from getAreaList see the new contents; a null argument just empties it.
		areaList.clear();
		if (al !=null) {
			for (String a: al)
				areaList.add(a);
		}
	}

	public void setAreaList(List<String> al) {
		areaList.clear();
		if (al !=null) {
			for (String a: al)
				areaList.add(a);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		crashHandler.sendPreviousReportsToServer();
	}

	public void initialize(Activity act, Bundle savedInstanceState) {
		// The inited flag makes the default image get decoded only once per process, even though
		// every helper's init calls this.
		if (!inited)
		{
			// bitmap
			BT_imageLoader.setDefaultImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_default));
		
			inited = true;
		}
	}
	
	public boolean inited() {return inited;}

	// add activity for finishing 
	public void addActivity(Activity act) {
		activities.put(act, Boolean.TRUE);
	}

	// finish all activitys
	public void finishAll() {
		// Activities already finishing are skipped, so finish is not called twice on them.
		for (Activity act : activities.keySet()) {
			if (!act.isFinishing()) {
				act.finish();
			}
		}
		// System.exit ends the whole process right after the finish calls, without waiting for the
		// activities to close.
		System.exit(0);
	}

}
