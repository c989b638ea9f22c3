/*
 * Runs a map screen that shows a recommended parking route from the current position and lets the
 * user pick a new position or view all nearby parkings. The title bar switches between three
 * setups (recommend, select position and company-list map), and each one rewires its buttons to
 * doCommand ids. onStart reads a command extra from the intent to choose the first action. Task
 * results arrive in onCommandFinished: a found or updated location leads to a recommendation task,
 * whose point is used to draw the drive route.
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
import com.lanrinix.asynctask.FindLocationTask;
import com.lanrinix.asynctask.LanrinixTask;
import com.lanrinix.asynctask.RecommendCompanyTask;
import com.lanrinix.asynctask.UpdateCurrentLocationTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.lanrinix.maps.BaiduMapView;
import com.lanrinix.view.BottomLocationView;
import com.lanrinix.view.TitleBar;
import com.lanrinix.view.spinner.ButtonSpinner;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;

public class Act_RouteMapBaidu 
extends MapActivity
implements LanrinixBase
{
    TitleBar titleBar;
    BottomLocationView locationBar;
    /**
     * Map wrapper built in code and bound to the routeMap layout id; its start, stop and destroy
     * calls follow the activity lifecycle.
     */
    BaiduMapView mMapView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((LanrinixApp)getApplication()).addActivity(this);
        
        setContentView(R.layout.pact_routemap);
        locationBar = (BottomLocationView)findViewById(R.id.locationBar);
        titleBar = (TitleBar)findViewById(R.id.titleBar);
        
        mMapView = new BaiduMapView();
        mMapView.initActivity(this, R.id.routeMap);
        setTitleBar_Recommend();
        showLastResult();
    }

    /**
     * Draws the stored position only when the stored location has a non-zero city id, so a
     * location that was never set leaves the map and bar as laid out. The bar text is the area
     * name and address joined by a colon.
     */
    void showLastResult(){
        DT_AppData d = new DT_AppData(this);
        ILocation loc = d.getCurrentLocation();
        IDPoint p = d.getCurrentBaiduPosition();
        
        if (loc.getCityId() != 0){
        	mMapView.animateTo(p);
            mMapView.showMyLocation(p);
            
            locationBar.setLocationText(loc.getAreaName() + ":" + loc.getAddress());
        }
    }
    
    /**
     * The left button cancels back to the recommend setup; the right button confirms, and the
     * chosen map point is applied through the location-selected command.
     */
    private void setTitleBar_SelectPosition(){
        titleBar.title().setText("设置当前位置");
        
        titleBar.left().setVisibility(View.VISIBLE);
        titleBar.left().setText("取消");
        titleBar.left().setOnClickListener(new View.OnClickListener(){
        	
            @Override
            public void onClick(View v) {
                setTitleBar_Recommend();
            }});

        titleBar.right().setText("确认位置");
        
        titleBar.right().setBackgroundResource(R.drawable.btn_title_normal);
        
        titleBar.right().setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {
				doCommand(LanrinixConstants.CMD_LOCATION_SELECTED, null, null);
			}});
        
        locationBar.setAsSelectPosition();
    }
    
    /**
     * The left button keeps its ButtonSpinner as the view tag and opens it on click; the right
     * button goes to the list activity.
     */
    private void setTitleBar_CompanyListMap(){
        titleBar.title().setText("地图模式");
        
        titleBar.left().setVisibility(View.VISIBLE);
        titleBar.left().setText("设置");
        titleBar.left().setBackgroundResource(R.drawable.btn_title_normal);
        
        ButtonSpinner s = new ButtonSpinner(this, null);
        // Item order matches the data2 values onStart sends: 0 for the recommended map and 1 for
        // the full-list map.
        s.setItems(new String[]{"显示推荐", "显示所有"});
        titleBar.left().setTag(s);
        titleBar.left().setOnClickListener(s.getOnClickListener());

        titleBar.right().setText("列表模式");
        
        titleBar.right().setBackgroundResource(R.drawable.btn_title_normal_forward);
        
        titleBar.right().setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {
				doCommand(LanrinixConstants.CMD_SHOW_COMPANYLIST, null, null);
			}});
        
        locationBar.restoreBar();
    }
    
    /**
     * Hides the left button and turns off position picking on the map, so cancelling a selection
     * also ends pick mode.
     */
    private void setTitleBar_Recommend(){
        titleBar.title().setText("最佳推荐");
        
    	titleBar.left().setVisibility(View.GONE);
        
        titleBar.right().setText("附近停车场");
        
        titleBar.right().setBackgroundResource(R.drawable.btn_title_normal_forward);
        
        titleBar.right().setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {
				doCommand(LanrinixConstants.CMD_SHOW_COMPANYLIST, null, null);
			}});
        
        locationBar.restoreBar();
        mMapView.showSelectPosition(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent i = getIntent();
        if (i != null){
            String cmd = i.getStringExtra("command");

            // The extra is removed before dispatch, so a repeated onStart with the same intent
            // does nothing.
            i.removeExtra("command");
            if (cmd != null){
                if ("initialize_location".equals(cmd)){
                    doCommand(LanrinixConstants.CMD_FIND_LOCATION, null, null);
                } else if ("company_list_map".equals(cmd)){
                	// data1 is null here because the spinner branch reads only data2.
                	doCommand(LanrinixConstants.CMD_SPINNER_ITEM_SELECTED, null, 1);
                } else if ("recommended_map".equals(cmd)){
                	doCommand(LanrinixConstants.CMD_SPINNER_ITEM_SELECTED, null, 0);
                } else if ("current_route".equals(cmd)){
                	// Loads the current parking's company record from the stored list and draws a
                	// drive route from the stored position to the record's parsed coordinate
                	// string.
                	DT_AppData d = new DT_AppData(this);
                	IDPoint p = d.getCurrentBaiduPosition();
                	
                	long pid = d.getCurrentParking();
                	ICompanyInfo item = new ICompanyInfo();
                	IParkingInfo pi = new IParkingInfo();
                	
                	DT_ParkingListDataUtil dt = new DT_ParkingListDataUtil(this);
                	dt.loadCompanyData(pid, item, pi);                	
                	
                	IDPoint pt = IDPoint.parse(item.getCoordinateInfo());
                	mMapView.showDriveRoute(p, pt);
                }
            }
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the new intent so the next onStart reads its command extra.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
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
            // Back only asks whether to quit; other keys get their default handling.
            return true;
        }        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    @Override
    protected void onDestroy() {
        mMapView.destroy();
    	
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mMapView.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.start();
        super.onResume();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void doCommand(int cid, Object data1, Object data2) {
        if (LanrinixConstants.CMD_FIND_LOCATION == cid){
            FindLocationTask f = new FindLocationTask(this);
            
            f.execute(0, 0, 0);
            
            // The bar shows a locating message while the task runs, and onCommandFinished replaces
            // it with the found address.
            locationBar.setLocationText("正在定位当前位置");
        } else if (LanrinixConstants.CMD_RECOMMEND_PARKING == cid){
        	// The title bar is reset to the recommend setup first; the task's resulting point is
        	// routed in onCommandFinished.
        	setTitleBar_Recommend();
        	
            RecommendCompanyTask t = new RecommendCompanyTask(this);
            
            t.execute(0);
        } else if (LanrinixConstants.CMD_SELECT_POSITION == cid){
            setTitleBar_SelectPosition();
            mMapView.showSelectPosition(true);
        } else if (LanrinixConstants.CMD_LOCATION_SELECTED == cid){
        	IDPoint b = mMapView.getSelectedPosition();
        	
            UpdateCurrentLocationTask t = new UpdateCurrentLocationTask(this);
            t.setBaiduLocation(b);
            t.execute(0);
            
        } else if (LanrinixConstants.CMD_SHOW_COMPANYLIST == cid){
        	LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
            helper.startListActivity();
        } else if (LanrinixConstants.CMD_SPINNER_ITEM_SELECTED == cid){
        	// data2 must be an Integer. 0 hides the parking overlay; any other value loads the
        	// stored company data, shows the overlay and switches to the company-list title bar.
        	int i = (Integer)data2;
        	
        	if (i == 0){
        		mMapView.showParkingOverLay(false);
        	} else{
	            DT_ParkingListDataUtil d = new DT_ParkingListDataUtil(this);
	            SQLiteDatabase db = d.getReadableDatabase();
	            Cursor c = d.queryCompanyList(db);
	            c.close();
	            db.close();
	            
	            mMapView.loadCompanyData();
	            mMapView.showParkingOverLay(true);
	            
	            setTitleBar_CompanyListMap();
        	}
        }
    }
    
    @Override
    public void onCommandFinished(LanrinixTask t) {
        // Both location results move the map to the new position, redraw the marker and bar, set
        // should_reload_parkinglist to 1 in stored data, and then ask for a recommendation.
        if (t.getCommdName().equals("FindLocationTask")){
            DT_AppData d = new DT_AppData(this);
            ILocation loc = d.getCurrentLocation();
            IDPoint p = d.getCurrentBaiduPosition();
            
            mMapView.animateTo(p);
            mMapView.showMyLocation(p);
            
            locationBar.setLocationText(loc.getAreaName() + ":" + loc.getAddress());
            
            d.setLong("should_reload_parkinglist", 1);
            doCommand(LanrinixConstants.CMD_RECOMMEND_PARKING, null, null);
        } else if (t.getCommdName().equals("UpdateCurrentLocationTask")){
            DT_AppData d = new DT_AppData(this);
            ILocation loc = d.getCurrentLocation();
            
            IDPoint p = d.getCurrentBaiduPosition();            
            mMapView.animateTo(p);
            mMapView.showMyLocation(p);
            locationBar.setLocationText(loc.getAreaName() + ":" + loc.getAddress());
            
            d.setLong("should_reload_parkinglist", 1);
            doCommand(LanrinixConstants.CMD_RECOMMEND_PARKING, null, null);
        } else if (t.getCommdName().equals("RecommendCompanyTask")){
            DT_AppData d = new DT_AppData(this);
            IDPoint p = d.getCurrentBaiduPosition();           
            RecommendCompanyTask r = (RecommendCompanyTask)t;
            // The route runs from the stored position to the recommendation task's baiduPoint.
            mMapView.showDriveRoute(p, r.baiduPoint);
        }
    }
    
}
