/*
 * Shows a filtered list of parking places near the current location and routes the screen's
 * buttons, filter changes and key presses through doCommand. The filter is filled from the stored
 * area list with one extra entry in front. Its current value goes to a GetCompanyListTask, which
 * receives companyListView and the stored current location. Both list commands are skipped while
 * doing is true. onStart reloads whenever the stored should_reload_parkinglist value is 1 and then
 * resets it. A saved instance state makes onCreate redisplay through showResult instead of
 * starting a new load.
 */
package com.lanrinix.activity;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lanrinix.DialogCallback;
import com.lanrinix.LanrinixApp;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.asynctask.GetCompanyListTask;
import com.lanrinix.asynctask.LanrinixTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.lanrinix.view.CompanyListView;
import com.lanrinix.view.ResultListFilter;
import com.lanrinix.view.TitleBar;
import com.dallevio.data.ILocation;

import java.util.List;

public class Act_CompanyList extends Activity implements LanrinixBase, LanrinixStatus {
	private CompanyListView companyListView;
	ResultListFilter filter;
	/**
	 * True while set through setDoing; both list commands return early while it holds, so a second
	 * request cannot start an overlapping load.
	 */
	boolean doing = false;
	LanrinixActivityHelper h = new LanrinixActivityHelper(this);
	Cursor cursor;
	/**
	 * Kept so that onDestroy can close it, since startManagingCursor only looks after the cursor
	 * itself.
	 */
	SQLiteDatabase cursorDB;
	TitleBar titleBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LanrinixApp) getApplication()).addActivity(this);
		setContentView(R.layout.pact_companylist);
		filter = (ResultListFilter) findViewById(R.id.result_list_filter);

		companyListView = (CompanyListView) findViewById(R.id.parkingList);
		companyListView.initialize();
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		setTitleBar();

		DT_AppData d = new DT_AppData(this);
		List<String> al = d.getAreaList();
		// Inserts the extra entry at index 0, so it appears before every stored area in the
		// filter.
		al.add(0, "全部");
		filter.initialize(al.toArray(new String[al.size()]));

		// The flag is written only by onSaveInstanceState, so its presence means the screen is
		// being recreated. In that case showResult is called with null arguments and no reload
		// command is sent.
		if (savedInstanceState != null && savedInstanceState.getBoolean("company_list_saved")) {
			companyListView.showResult(null, null, true);
		} else
			this.doCommand(LanrinixConstants.CMD_RELOAD_PARKINGLIST, null, null);
	}

	private void setTitleBar() {

		titleBar.title().setText("附近停车场");

		titleBar.left().setVisibility(View.VISIBLE);
		titleBar.left().setText("最佳推荐");
		titleBar.left().setBackgroundResource(R.drawable.btn_title_normal_back);
		titleBar.left().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// back to map
				doCommand(LanrinixConstants.CMD_SHOW_LIST_MAP, "recommended_map", null);
			}
		});

		titleBar.right().setText("地图");
		titleBar.right().setBackgroundResource(R.drawable.btn_title_normal);
		titleBar.right().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// back to map
				doCommand(LanrinixConstants.CMD_SHOW_LIST_MAP, "company_list_map", null);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// refresh page
		DT_AppData d = new DT_AppData(this);
		// The value 1 requests a rebuilt filter, a renewed location and a reload. Afterwards it is
		// set back to 0, so this work runs once per request.
		long nReload = d.getLong("should_reload_parkinglist");
		if (nReload == 1) {
			List<String> al = d.getAreaList();
			al.add(0, "全部");
			filter.initialize(al.toArray(new String[al.size()]));
			companyListView.renewCurrentLocation();
			// reload and refresh data
			this.doCommand(LanrinixConstants.CMD_RELOAD_PARKINGLIST, null, null);
			d.setLong("should_reload_parkinglist", 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("company_list_saved", true);
	}

	public void clearResultList() {
		DT_ParkingListDataUtil u = new DT_ParkingListDataUtil(this);
		u.clearCompanyList();
	}

	/**
	 * Stores the database and cursor behind the list; the activity manages the cursor's lifecycle,
	 * and onDestroy closes the database.
	 */
	public void setCursorDatabase(SQLiteDatabase db, Cursor c) {
		cursorDB = db;
		cursor = c;
		this.startManagingCursor(c);
	}

	@Override
	protected void onDestroy() {
		if (cursorDB != null)
			cursorDB.close();
		super.onDestroy();
	}

	public void doCommand(int cid, Object value, Object extra) {

		DT_AppData d = new DT_AppData(this);

		// Reload first clears the stored list, while CMD_GET_PARKINGLIST below starts the same
		// task without clearing. Both read the filter at the moment of the command and take the
		// current stored location.
		if (cid == LanrinixConstants.CMD_RELOAD_PARKINGLIST) {
			if (this.doing)
				return;

			clearResultList();
			String f = filter.getFilter();
			GetCompanyListTask s = new GetCompanyListTask(this);
			s.init(f,
					companyListView,
					d.getCurrentLocation(),
					this);
			s.execute(new Integer[] { 0, 0, 0 });
		} else if (cid == LanrinixConstants.CMD_GET_PARKINGLIST) {
			if (this.doing)
				return;
			// filter cursor
			String f = filter.getFilter();
			GetCompanyListTask s = new GetCompanyListTask(this);
			s.init(f,
					companyListView,
					d.getCurrentLocation(),
					this);
			s.execute(new Integer[] { 0, 0, 0 });
		} else if (cid == LanrinixConstants.CMD_DISCOVER_PARKING) {
			// go to page discover company
			h.startDiscoverActivity();
		} else if (cid == LanrinixConstants.CMD_SHOW_MORE) {
			// go to more
			h.startMoreActivity();
		} else if (cid == LanrinixConstants.CMD_SHOW_COMPANYDETAIL) {
			// go to company html page
			long companyId = (Long) value;
			// value must be a Long company id, and the stored location is dereferenced, so it must
			// be non-null. setDetailParking records the chosen company before the page opens.
			ILocation loc = d.getCurrentLocation();

			// set detail parking location
			d.setDetailParking(companyId);
			// Coordinates go into the query as whole millionths of a degree, truncated toward
			// zero; a latitude of 31.5 becomes 31500000.
			h.startWebActivity("https://so.parking.example//phone/parkingdetail.jsp?cid=" + companyId + "&lat="
					+ (long) (loc.getLatitude() * 1E6) + "&lng=" + (long) (loc.getLongitude() * 1E6));
		} else if (cid == LanrinixConstants.CMD_SHOW_LIST_MAP) {
			// go to map
			String s = (String) value;
			h.startMapActivity(s);
		} else if (cid == LanrinixConstants.CMD_QUIT_APP) {
			h.quitApp();
		} else if (cid == LanrinixConstants.CMD_SPINNER_ITEM_SELECTED) {
			// Saves the filter state and then goes through the reload branch. A change made while
			// a load is still running is therefore dropped by the doing check.
			filter.saveState();
			this.doCommand(LanrinixConstants.CMD_RELOAD_PARKINGLIST, null, null);
		}
	}

	public void onCommandFinished(LanrinixTask t) {
		// Only failures are reported, as an alert carrying the task's error message.
		if (t.failed)
			showAlert(null, t.errorMessage);
	}

	public Activity getActivity() {
		return this;
	}

	public void showProgress(String title, String message) {
		h.showProgress(title, message);
	}

	public void hideProgress() {
		h.hideProgress();
	}

	public void showAlert(String title, String message) {
		h.showAlert(title, message);
	}

	public void setDoing(boolean b) {
		this.doing = b;
	}

	public boolean getDoing() {
		return this.doing;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final LanrinixActivityHelper helper = new LanrinixActivityHelper(this);
			helper.showAlert("退出", "确认您要退出程序", new DialogCallback() {
				public void onAlertOK() {
					helper.quitApp();
				}

				public void onAlertCancel() {
				}
			});
			// Back only shows the exit confirmation; other keys get their default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
