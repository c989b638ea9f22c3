/*
 * Composite list screen: the two-argument constructor inflates the result-list layout, finds the
 * filter, company list, message box, title bar and location bar, and wires the two title bar
 * buttons to commands on the hosting activity. Later calls delegate to those child views:
 * showMessage swaps the message box and the list, renewCurrentLocation pushes the stored location
 * into the bar and the list, and the filter and sort methods move values between the filter view
 * and the list. The one- and three-argument constructors inflate nothing and leave every child
 * field null, so methods that touch a child view need the two-argument path.
 */
package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.spinner.ButtonSpinner;
import com.dallevio.data.ILocation;

public class Frame_ResultList extends RelativeLayout {
	ResultListFilter filter;
	CompanyListView companyListView;
	Activity act;
	LanrinixMessage messageBox;
	TitleBar titleBar;
	BottomLocationView locationBar;

	public Frame_ResultList(Context context) {
		super(context);

	}

	public Frame_ResultList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity that is also a LanrinixBase, because both title bar
		// clicks cast it to LanrinixBase.
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.frame_resultlist, this);
		filter = (ResultListFilter) findViewById(R.id.result_list_filter);
		companyListView = (CompanyListView) findViewById(R.id.parkingList);
		companyListView.initialize();

		messageBox = (LanrinixMessage) findViewById(R.id.errorMessage);
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		locationBar = (BottomLocationView) findViewById(R.id.locationBar);
		titleBar.left().setText("地图");
		titleBar.left().setBackgroundResource(R.drawable.btn_title_normal);
		titleBar.left().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// switch to the map view
				((LanrinixBase) act).doCommand(LanrinixConstants.CMD_SHOW_LIST_MAP, null, null);

			}
		});

		titleBar.right().setText("更多");
		titleBar.right().setBackgroundResource(R.drawable.btn_title_normal);
		titleBar.right().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// show the "more" screen
				((LanrinixBase) act).doCommand(LanrinixConstants.CMD_START_MORE, null, null);
			}
		});

		titleBar.title().setText("附近停车场");
	}

	public Frame_ResultList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResultListFilter getFilter() {
		return filter;
	}

	public CompanyListView getResultList() {
		return companyListView;
	}

	public TextView getLocationView() {
		return (TextView) locationBar.findViewById(R.id.txtLocation);
	}

	/**
	 * true shows the message box in place of the list and false does the reverse, so after any
	 * call exactly one of the two is visible.
	 */
	public void showMessage(boolean b) {
		if (b) {
			messageBox.setVisibility(View.VISIBLE);
			companyListView.setVisibility(View.GONE);

		} else {
			messageBox.setVisibility(View.GONE);
			companyListView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A new DT_AppData is built on each call, and only the address goes to the bar, with no area
	 * name. The list then refreshes its own location.
	 */
	public void renewCurrentLocation() {
		DT_AppData d = new DT_AppData(act);
		ILocation loc = d.getCurrentLocation();
		locationBar.setLocationText(loc.getAddress());
		companyListView.renewCurrentLocation();

	}

	/**
	 * pos reaches the distance spinner unchanged, whereas the map frame's setDistanceFilter
	 * ignores positions outside its array.
	 */
	public void setDistanceFilter(int pos) {
		ButtonSpinner sp = filter.getDistanceSpinner();
		sp.setSelectedItem(pos);
		
		
	}

	public void restoreList() {
		companyListView.showResult(null, null, true);
	}

	/**
	 * Only the list's sortMethod field is assigned. No method on the list is called here, so
	 * nothing is redrawn by this call.
	 */
	public void setSortMethod() {
		companyListView.sortMethod = filter.getSortMethod();
		
	}

}
