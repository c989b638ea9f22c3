/*
 * Map screen built around a BaiduMapView that is created in code and bound to the activity's
 * routeMap view. The title bar switches between a normal mode, set up by setTitleBar, and manual
 * position selection: showSelectPosition enters it, and the cancel button or restoreBar leave it
 * by rebuilding the normal bar. Route and location calls read state from a new DT_AppData each
 * time and forward to the map view. hide, show, start, stop and destroy pass lifecycle along, and
 * hide and show also track the hidden flag.
 */
package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.lanrinix.maps.BaiduMapView;
import com.lanrinix.view.spinner.ButtonSpinner;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;

/**
 * Map frame with two title bar modes. Normal mode has a distance dropdown and a list button.
 * Select-position mode has cancel and confirm buttons. Only the two-argument constructor builds
 * it, and the context must be a LanrinixBase activity.
 */
public class Frame_RouteMap extends RelativeLayout {
	Activity act;
	BottomMapBar mapBar;
	BottomLocationView locationBar;
	TitleBar titleBar;
	BaiduMapView mMapView;
	boolean hidden = false;

	public Frame_RouteMap(Context context) {
		super(context);
	}

	public Frame_RouteMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.frame_routemap, this);

		mapBar = (BottomMapBar) findViewById(R.id.bottom_map_bar);
		locationBar = (BottomLocationView) findViewById(R.id.locationBar);
		titleBar = (TitleBar) findViewById(R.id.titleBar);

		// The map view comes after inflate, so the routeMap view is already in the hierarchy when
		// initActivity receives its id.
		mMapView = new BaiduMapView();
		mMapView.setParent(this);
		mMapView.initActivity(act, R.id.routeMap);

		// setTitleBar calls restoreMessageText on mMapView, so the normal mode can only be set
		// once the map view exists.
		setTitleBar();
	}

	public Frame_RouteMap(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void showSelectPosition() {
		setTitleBar_SelectPosition();
		mMapView.showSelectPosition(true);
		mapBar.showButtons(false);

	}

	/**
	 * The bottom map bar is disabled here and is re-enabled only by restoreBar.
	 */
	private void setTitleBar_SelectPosition() {

		mapBar.setEnabled(false);
		titleBar.title().setText("手动定位");
		titleBar.left().setVisibility(View.VISIBLE);

		titleBar.left().setText("取消");

		titleBar.left().setTextSize(16);
		titleBar.left().setTextColor(Color.rgb(255, 255, 255));
		titleBar.left().setBackgroundResource(R.drawable.btn_title_normal);
		titleBar.left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				restoreBar();

			}
		});
		// The current message is saved before the instructions overwrite it, so that setTitleBar's
		// restoreMessageText can bring it back when select mode ends.
		mMapView.saveMessageText();
		setMessageText("请滑动地图，将十字中心对准\n想停车的位置，点击确认。");

		titleBar.right().setVisibility(View.VISIBLE);
		titleBar.right().setText("确认");

		titleBar.right().setBackgroundResource(R.drawable.btn_title_normal);
		titleBar.right().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// confirm the manually selected position
				((LanrinixBase) act).doCommand(LanrinixConstants.CMD_LOCATION_SELECTED, null, null);
			}
		});
		locationBar.setAsSelectPosition();
	}

	/**
	 * The normal bar is rebuilt completely on each call, including a new ButtonSpinner on the left
	 * button, so none of the cancel or confirm listeners from select mode stay attached.
	 */
	private void setTitleBar() {
		titleBar.title().setText("附近停车场");
		mMapView.restoreMessageText();
		DT_AppData d = new DT_AppData(act);
		int dist = d.getCurrentDistance();
		// The stored distance index is clamped into the array's range: -1 shows entry 0, and any
		// index at or past the end shows the last entry.
		if (dist < 0)
			dist = 0;
		if (dist >= ResultListFilter.distanceArray.length)
			dist = ResultListFilter.distanceArray.length - 1;
		titleBar.left().setText(ResultListFilter.distanceArray[dist]);
		// Colour, size and background are set again because select mode made the left text white
		// at size 16.
		titleBar.left().setTextColor(Color.rgb(0, 0, 0));
		titleBar.left().setTextSize(12);
		titleBar.left().setBackgroundResource(R.drawable.dropdown);
		ButtonSpinner s = new ButtonSpinner(act, null);
		s.setItems(ResultListFilter.distanceArray);
		s.setButton(titleBar.left());
		s.setButtonName("distance");
		titleBar.left().setTag(s);
		titleBar.left().setOnClickListener(s.getOnClickListener());

		titleBar.right().setText("列表");
		titleBar.right().setBackgroundResource(R.drawable.btn_title_normal_forward);
		titleBar.right().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// switch to the list view
				((LanrinixBase) act).doCommand(LanrinixConstants.CMD_SHOW_COMPANYLIST, null, null);
			}
		});

		locationBar.restoreBar();

	}

	public IDPoint getSelectedPosition() {
		return mMapView.getSelectedPosition();
	}

	public void destroy() {
		mMapView.destroy();

	}

	public void stop() {
		mMapView.stop();
	}

	public void start() {
		mMapView.start();
	}

	/**
	 * Both the camera and the my-location marker move to the stored Baidu position. The bar shows
	 * area name and address joined by a colon, while the list frame shows the address alone.
	 */
	public void showCurrentLocation() {
		DT_AppData d = new DT_AppData(act);
		ILocation loc = d.getCurrentLocation();
		IDPoint p = d.getCurrentBaiduPosition();
		mMapView.animateTo(p);
		mMapView.showMyLocation(p);
		locationBar.setLocationText(loc.getAreaName() + ":" + loc.getAddress());

	}

	/**
	 * A stored parking id of 0 means none, and showDriveRoute then gets two nulls. Otherwise the
	 * company row is loaded and the route runs from the current position to its parsed
	 * coordinates. If the loaded company id is 0, showDriveRoute is not called at all.
	 */
	public void showRouteTo() {
		DT_AppData d = new DT_AppData(act);
		IDPoint p = d.getCurrentBaiduPosition();
		long pid = d.getCurrentParking();
		if (pid == 0) {
			mMapView.showDriveRoute(null, null);
		} else {
			ICompanyInfo item = new ICompanyInfo();
			IParkingInfo pi = new IParkingInfo();
			DT_ParkingListDataUtil dt = new DT_ParkingListDataUtil(act);
			dt.loadCompanyData(pid, item, pi);
			if (item.getId() != 0) {
				IDPoint pt = IDPoint.parse(item.getCoordinateInfo());
				mMapView.showDriveRoute(p, pt);
			}
		}
	}

	/**
	 * hide stops the map before hiding the frame and show starts it before showing it. getHidden
	 * reports which of the two ran last and starts out false.
	 */
	public void hide() {
		mMapView.stop();
		hidden = true;
		setVisibility(View.GONE);
	}

	public void show() {
		hidden = false;
		mMapView.start();
		setVisibility(View.VISIBLE);
	}

	public void loadCompanyData() {
		mMapView.loadCompanyData();

	}

	public boolean getHidden() {
		return hidden;
	}

	public void showNext() {
		mMapView.showNext();

	}

	public void showPrev() {
		mMapView.showPrev();

	}

	public void showCurrent() {
		mMapView.showCurrent();

	}

	/**
	 * Every message also makes the map's pop view visible.
	 */
	public void setMessageText(String errorMessage) {
		mMapView.setMessageText(errorMessage);
		mMapView.showPopView(true);

	}

	/**
	 * Positions outside the array are ignored, and only the left button's text is set.
	 */
	public void setDistanceFilter(int pos) {
		if (pos >= 0 && pos < ResultListFilter.distanceArray.length)
			titleBar.left().setText(ResultListFilter.distanceArray[pos]);
	}

	/**
	 * Undoes showSelectPosition: it rebuilds the normal bar, turns off selection on the map, shows
	 * the bottom bar's buttons again and re-enables the bar.
	 */
	public void restoreBar() {
		this.setTitleBar();
		mMapView.showSelectPosition(false);
		mapBar.showButtons(true);
		mapBar.setEnabled(true);
	}

	public TextView getStatusView() {
		return mMapView.getStatusView();
	}

	/**
	 * A null param stops location updates. Any other value is passed on to start them.
	 */
	public void startLocationManager(Object param) {
		if (param == null) {
			mMapView.stopLocationManager();
		}
		else {
			mMapView.startLocationManager(param);
		}
		
	}

}
