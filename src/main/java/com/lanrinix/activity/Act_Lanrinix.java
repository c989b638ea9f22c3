/*
 * Runs the main screen, which holds a cover frame, a result-list frame and a route-map frame, and
 * routes every user action and finished task through doCommand and onCommandFinished. A fresh
 * start runs in a chain: the update check, then the location lookup, then the parking-list load,
 * with each step started from the previous task's finish callback. A recreated activity instead
 * restores the view state and filter from the saved bundle. Stored data in DT_AppData carries the
 * current index, parking, distance and location between steps, and reload or get-list commands are
 * skipped while the doing flag is true.
 */
package com.lanrinix.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.mapapi.MapActivity;
import com.lanrinix.DialogCallback;
import com.lanrinix.LanrinixApp;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.asynctask.CheckUpdateTask;
import com.lanrinix.asynctask.FindLocationTask;
import com.lanrinix.asynctask.GetCompanyListTask;
import com.lanrinix.asynctask.LanrinixTask;
import com.lanrinix.asynctask.UpdateCurrentLocationTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.lanrinix.view.Frame_Cover;
import com.lanrinix.view.Frame_ResultList;
import com.lanrinix.view.Frame_RouteMap;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;
import com.dallevio.data.IUserInfo;

import java.util.ArrayList;
import java.util.List;

public class Act_Lanrinix 
extends MapActivity
implements LanrinixBase, LanrinixStatus 
{

    /**
     * View-state codes passed to switchView and saved under view_state; 0 means neither view has
     * been shown yet.
     */
    static int M_MAPVIEW = 1;
    static int M_LISTVIEW = 2;
    
    LanrinixActivityHelper helper;
	Frame_Cover cover;
	Frame_ResultList resultList;
	Frame_RouteMap routeMap;
	/**
	 * Holds M_MAPVIEW or M_LISTVIEW once switchView has run, otherwise 0; onCommandFinished and
	 * the stop-location command branch on it.
	 */
	int viewState = 0;
	
	/**
	 * Database and cursor handed over by setCursorDatabase; the database is closed in onDestroy,
	 * while the cursor is left to startManagingCursor.
	 */
	SQLiteDatabase cursorDB;
	Cursor cursor;
	
	/**
	 * Busy flag written through setDoing; while it is true, the reload and get-list commands do
	 * nothing.
	 */
	boolean doing = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A saved bundle carrying "state_saved" and a view state means the activity is being
        // recreated, so views and data are restored instead of starting the update check again.
        super.onCreate(savedInstanceState);
        
        ((LanrinixApp)getApplication()).addActivity(this);
        
        setContentView(R.layout.pact_lanrinix);
        
        helper = new LanrinixActivityHelper(this);
		
		cover = (Frame_Cover)findViewById(R.id.frame_cover);
		resultList = (Frame_ResultList)findViewById(R.id.frame_resultlist);
		routeMap = (Frame_RouteMap)findViewById(R.id.frame_routemap);
        
        if (savedInstanceState != null && savedInstanceState.getBoolean("state_saved") && savedInstanceState.getInt("view_state") != 0){
        	restoreApplication(savedInstanceState);
        }
        else {
        	startApplication();
        }
    }
    
    /**
     * Resets the stored selection to distance index 0, current index -1, parking 0 and no saved
     * filter, hides the list and map, then starts the chain at the update check, whose result is
     * handled in onCommandFinished.
     */
    void startApplication(){
    	DT_AppData d = new DT_AppData(this);
    	d.setCurrentDistance(0);
		d.setCurrentIndex(-1);
		d.setCurrentParking(0);
		d.setPropertyValue("filter_state", null);
    	
        resultList.setVisibility(View.GONE);
        routeMap.hide();
        doCommand(LanrinixConstants.CMD_CHECK_UPDATE, 0, 0);
    }
    
    /**
     * Rebuilds the screen from saved state without starting the update check or the location
     * lookup: hides the cover, shows the saved view, refills and restores the area filter, then
     * reapplies the location, list and distance filter.
     */
    void restoreApplication(Bundle savedInstanceState){        
    	int v = savedInstanceState.getInt("view_state");
    	cover.setVisibility(View.GONE);
    	
    	switchView(v);
    	
    	DT_AppData d = new DT_AppData(this);
    	List<String> al = d.getAreaList();
    	if (al == null)
    		al = new ArrayList<String>();
    	// A fixed entry goes at position 0 ahead of the stored areas, so a missing or empty area
    	// list still gives a one-item filter.
    	al.add(0, "全部");
    	resultList.getFilter().initialize(al.toArray(new String[]{}));
    	// Runs after initialize, so the saved choice is applied to the items just filled.
    	resultList.getFilter().restoreState();
    	routeMap.showCurrentLocation();
    	
    	// For the map view, the show-list-map command reloads company data and shows either the
    	// first parking or the current one.
    	if (v == M_MAPVIEW){
    		doCommand(LanrinixConstants.CMD_SHOW_LIST_MAP, null, null);
    	}
    	
    	resultList.renewCurrentLocation();
    	resultList.restoreList();
    	
    	int idx = d.getCurrentDistance();    	
    	resultList.setDistanceFilter(idx);
    	routeMap.setDistanceFilter(idx);
    	
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putBoolean("state_saved", true);
        // viewState is 0 until switchView runs, so a 0 starts the screen afresh.
        outState.putInt("view_state", viewState);
        // The filter choice is saved outside the bundle and read back by restoreState in
        // restoreApplication.
        resultList.getFilter().saveState();
        
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// The intent may have come through onNewIntent; its command extra is removed after use, so
    	// a later onStart does not show the route again.
    	Intent i = getIntent();
    	if (i != null){
    		String cmd = i.getStringExtra("command");
    		
    		if ("current_route".equals(cmd)){
        		doCommand(LanrinixConstants.CMD_SHOW_ROUTE_TO, null, null);
        	}
    		
    		i.removeExtra("command");
    	}
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back opens a confirmation dialog and is consumed; only the OK button quits, through the
        // helper.
        if (keyCode == KeyEvent.KEYCODE_BACK){  
            
        	final LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
            helper.showAlert("退出", "确认您要退出程序", new DialogCallback(){
				@Override
				public void onAlertOK() {
					helper.quitApp();
				}

				@Override
				public void onAlertCancel() {
				}});
            return true;
        }        
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the new intent so the next onStart reads its command extra.
		setIntent(intent);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void showProgress(String theTitle, String theMessage) {
		helper.showProgress(theTitle, theMessage);
	}

	@Override
	public void hideProgress() {
		helper.hideProgress();
	}

	@Override
	public void showAlert(String title, String message) {
		helper.showAlert(title, message);
	}

	public void clearResultList(){
		DT_ParkingListDataUtil u = new DT_ParkingListDataUtil(this);
		u.clearCompanyList();
	}

	/**
	 * Moves the startup chain on as each task ends: the update check leads to the location lookup,
	 * the lookup to a list reload with a progress box, and a location update to a plain reload.
	 */
	public void onCommandFinished(LanrinixTask t) {
		if ("CheckUpdateTask".equals(t.getCommdName())){
			// The canceled and failed flags are tested separately: canceled shows a
			// network-failure status on the cover, and the map view is shown only when the task
			// did not fail.
			if (t.canceled){
				cover.hideProgressBar();
				cover.setStatusText("网络连接失败");
			}
			if (!t.failed){
				cover.setVisibility(View.GONE);
				switchView(M_MAPVIEW);		
				
				doCommand(LanrinixConstants.CMD_FIND_LOCATION, null, null);
			}
		} else if ("FindLocationTask".equals(t.getCommdName())){
			DT_AppData d = new DT_AppData(this);
			List<String> al = d.getAreaList();
			if (al == null)
				al = new ArrayList<String>();
			al.add(0, "全部");
			resultList.getFilter().initialize(al.toArray(new String[]{}));
			resultList.renewCurrentLocation();
			routeMap.showCurrentLocation();
			
			// Non-null data turns on the progress box for this first load.
			doCommand(LanrinixConstants.CMD_RELOAD_PARKINGLIST, 1, null);
		} else if ("GetCompanyListTask".equals(t.getCommdName())){
			GetCompanyListTask gt = (GetCompanyListTask)t;
			
			// Company data is reloaded into the map and the list is re-sorted whether or not the
			// fetch failed, so both reflect whatever rows were stored.
			routeMap.loadCompanyData();
			routeMap.showRouteTo();
			resultList.setSortMethod();
			
			if (t.failed){
				routeMap.setMessageText(t.errorMessage);
				resultList.showMessage(true);
				
				// Past the first page only a failed fetch fails, and on the map it is also told
				// in an alert.
				if (viewState == M_MAPVIEW && gt.startIndex > 0)
					showAlert(null, t.errorMessage);
			} else{
				// A non-empty page moves a visible map to the next parking; an empty page on the
				// map view tells the user to widen the distance.
				if (gt.companyList != null && gt.companyList.size() > 0){
					if (!routeMap.getHidden())
						routeMap.showNext();
				} else{
					if (viewState == M_MAPVIEW)
						showAlert(null, "附近无更多停车场，请扩大搜索距离。");
				}
			}
		} else if ("UpdateCurrentLocationTask".equals(t.getCommdName())){
			// After a new position is applied, the list and map take the new location and the list
			// reloads without a progress box.
			resultList.renewCurrentLocation();
			routeMap.restoreBar();
			routeMap.showCurrentLocation();
			
			doCommand(LanrinixConstants.CMD_RELOAD_PARKINGLIST, null, null);
		}
	}

	@Override
	public void doCommand(int cid, Object data, Object data2) {
		DT_AppData d = new DT_AppData(this);
		
		if (LanrinixConstants.CMD_CHECK_UPDATE == cid){
			CheckUpdateTask c = new CheckUpdateTask(this);
			c.status = cover.getStatusView();
			c.execute(0);
		} else if (LanrinixConstants.CMD_FIND_LOCATION == cid){
			
			// Resets the current parking and index and clears the stored list before locating, so
			// the map loads an empty set until a new list arrives.
			d.setCurrentParking(0);
			d.setCurrentIndex(-1);
			
			clearResultList();
			routeMap.loadCompanyData();
			
			FindLocationTask f = new FindLocationTask(this);
			
			// Status text goes to the cover while it is shown, and after that to the list's
			// location view.
			if (cover.getVisibility() == View.GONE)
				f.status = resultList.getLocationView();
			else
				f.status = cover.getStatusView();
			f.execute(0);
		} else if (LanrinixConstants.CMD_RELOAD_PARKINGLIST == cid){
			
			// A reload starts from index -1 with an empty stored list; if a load is already
			// running, the command is dropped, not queued.
			if (!getDoing()){
				resultList.showMessage(false);
				
				d.setCurrentParking(0);
				d.setCurrentIndex(-1);
				clearResultList();
				
				String f = resultList.getFilter().getFilter();
				
				GetCompanyListTask s = new GetCompanyListTask(this);
				if (data != null){
					s.showProgressBox = true;
				}
				s.status = routeMap.getStatusView();
				s.init(f, resultList.getResultList(), d.getCurrentLocation(), this);
				s.execute(0, 0, 0);
			}
		} else if (LanrinixConstants.CMD_GET_PARKINGLIST == cid){
			// Unlike a reload, this keeps the stored list and current index and sets no status
			// view.
			if (!doing){
				resultList.showMessage(false);
				
				String f = resultList.getFilter().getFilter();
				GetCompanyListTask s = new GetCompanyListTask(this);
				if (data != null){
					s.showProgressBox = true;
				}
				s.init(f, resultList.getResultList(), d.getCurrentLocation(), this);
				s.execute(0, 0, 0);
			}
		} else if (LanrinixConstants.CMD_SHOW_LIST_MAP == cid){
			routeMap.loadCompanyData();
			switchView(M_MAPVIEW);		
			
			// Index -1 means nothing has been shown yet, so showNext starts from the first
			// parking; otherwise the stored one is shown again.
			if (d.getCurrentIndex() < 0)
				routeMap.showNext();
			else
				routeMap.showCurrent();

		} else if (LanrinixConstants.CMD_SHOW_NEXT_PARKING == cid){
			routeMap.showNext();
		} else if (LanrinixConstants.CMD_SHOW_PREV_PARKING == cid){
			int index = d.getCurrentIndex();
			
			// At index 0 or below there is no earlier parking, so the user is told to widen the
			// search instead.
			if (index <= 0)
				showAlert(null, "附近无更多停车场，请扩大搜索距离。");
			else
				routeMap.showPrev();
		} else if (LanrinixConstants.CMD_SPINNER_ITEM_SELECTED == cid){
			String buttonName = (String)data;
			// data2 must be an Integer, or the unboxing cast throws. Any spinner choice reloads
			// the list; only the distance spinner also stores its position as the distance index.
			int pos = (Integer)data2;
			
			if ("distance".equals(buttonName)){
				d.setCurrentDistance(pos);
				resultList.setDistanceFilter(pos);
				routeMap.setDistanceFilter(pos);
			}
			
			doCommand(LanrinixConstants.CMD_RELOAD_PARKINGLIST, null, null);
			
		} else if (LanrinixConstants.CMD_SELECT_POSITION == cid){			
			switchView(M_MAPVIEW);		
			
			routeMap.showSelectPosition();
		} else if (LanrinixConstants.CMD_LOCATION_SELECTED == cid){
			IDPoint b = routeMap.getSelectedPosition();
			
			UpdateCurrentLocationTask t = new UpdateCurrentLocationTask(this);
			t.setBaiduLocation(b);
			t.execute(0);
			
		} else if (LanrinixConstants.CMD_SHOW_COMPANYLIST == cid){
			switchView(M_LISTVIEW);
			
		} else if (LanrinixConstants.CMD_SHOW_COMPANYDETAIL == cid){
			// data must be a Long company id. Coordinates are sent as integer millionths of a
			// degree, truncated by the long cast: a latitude of 31.2345678 becomes 31234567. uid
			// stays 0 when no user is logged in.
			long companyId = (Long)data;
			d.setDetailParking(companyId);
			
			IUserInfo u = d.getLoginUser();
			long uid = 0;
			if (u != null && u.getId() != 0)
				uid = u.getId();
			
			ILocation loc = d.getCurrentLocation();
			
			LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
			helper.startWebActivity("https://parking.example//phone/parkingdetail.jsp"
					+ "?cid=" + companyId 
					+ "&lat=" + (long)(loc.getLatitude() * 1000000) 
					+ "&lng=" + (long)(loc.getLongitude() * 1000000)
					+ "&uid=" + uid);

		} else if (LanrinixConstants.CMD_SHOW_ROUTE_TO == cid){
			routeMap.loadCompanyData();
			switchView(M_MAPVIEW);
			
			if (d.getCurrentIndex() < 0)
				routeMap.showNext();
			else
				routeMap.showCurrent();
			
		} else if (LanrinixConstants.CMD_CALL_NAVIGATOR == cid){
			LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
			helper.startNavigator();
		} else if (LanrinixConstants.CMD_START_LOCATIONMANAGER == cid){
			routeMap.startLocationManager(data);
		} else if (LanrinixConstants.CMD_STOP_LOCATIONMANAGER == cid){
			// Calls startLocationManager with null, then reapplies the list view if it was the
			// active one.
			routeMap.startLocationManager(null);
			
			if (viewState == M_LISTVIEW){
				switchView(M_LISTVIEW);
			}
		} else if (LanrinixConstants.CMD_START_MORE == cid){
			LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
			helper.startMoreActivity();
		}
	}

	@Override
	public void setDoing(boolean isDoing) {
		doing = isDoing;
	}
	
	public boolean getDoing(){
		return doing;
	}

	@Override
	public void setCursorDatabase(SQLiteDatabase db, Cursor c) {
		cursorDB = db;
		cursor = c;			
		startManagingCursor(c);
	}

	/**
	 * A value other than the two codes changes no visibility but is still stored in viewState.
	 */
	void switchView(int v){
		if (v == M_MAPVIEW){
        	routeMap.show();
        	resultList.setVisibility(View.GONE);
        } else if (v == M_LISTVIEW){
        	routeMap.hide();
        	resultList.setVisibility(View.VISIBLE);
        }	
		
		viewState = v;
	}
	
	@Override
	protected void onDestroy() {
		// Stops the map, closes the handed-over database and clears the stored company list before
		// the superclass destroy runs.
		routeMap.destroy();
		
		if (cursorDB != null){
			cursorDB.close();
			cursorDB = null;
		}
		
		DT_ParkingListDataUtil u = new DT_ParkingListDataUtil(this);
		u.clearCompanyList();
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map is stopped before the superclass pause and started before the superclass resume.
		routeMap.stop();
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		routeMap.start();
		
		super.onResume();
	}

}
