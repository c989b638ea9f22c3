/*
 * Hosts four pages in a ViewFlipper (map at index 0, result list at 1, parking detail at 2,
 * discovering at 3) and sends user actions through doCommand. doCommand turns each command id into
 * a background task, a page switch or a started activity. Location results come in through
 * onLocationUpdated and are stored in DT_AppData, and later commands read them back for searches,
 * routes and position pickers. Child-activity results in onActivityResult become further commands.
 * The shown page index survives recreation through onSaveInstanceState and onCreate; a fresh start
 * begins with an update check.
 */
package com.lanrinix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.activity.LanrinixStatus;
import com.lanrinix.asynctask.LanrinixTask;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.lanrinix.task.CheckUpdateTask;
import com.lanrinix.task.FindLocationTask;
import com.lanrinix.task.LoadParkingContentTask;
import com.lanrinix.task.RecommendCompanyTask;
import com.lanrinix.task.SearchCompanyTask;
import com.lanrinix.view.CoverImageView;
import com.lanrinix.view.DiscoveringFrame;
import com.lanrinix.view.Layout_BottomLocation;
import com.lanrinix.view.ParkingDetailFrame;
import com.lanrinix.view.ParkingDetailView;
import com.lanrinix.view.ResultListFrame;
import com.lanrinix.view.RouteMapFrame;
import com.lanrinix.view.listener.OnAcquireImageListener;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;

/**
 * 这是一个具有列表、地图和详细信息功能的Activity类
 *
 */
@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError", "ParserError", "ParserError" })
public class Act_RouteMap extends Act_RouteMap_Baidu implements LanrinixBase, LanrinixStatus {
	// Page order matters: CMD_SHOW_VIEW, onCreate's restore and onKeyDown all use index 0 as map,
	// 1 as list, 2 as detail and 3 as discovering.
	ViewFlipper viewFlipper;
	Layout_BottomLocation bottomLocation;
	ResultListFrame resultListFrame;
	RouteMapFrame routeMapFrame;
	ParkingDetailFrame parkingDetailFrame;
	ListView_ParkingLot companyListView;
	LanriNixViewHelper helper = new LanriNixViewHelper();
	ParkingDetailView parkingDetailView;
	// Set only when the user confirms exit in the back-key dialog; onDestroy then ends the process
	// with System.exit(0).
	boolean userExit = false;
	// While true, CMD_RELOAD_PARKINGLIST does nothing, so a running search is not cleared and
	// restarted; it is changed from outside through setDoing.
	boolean doing = false;
	// Both set by setCursorDatabase; onDestroy closes the database, and the cursor is left to the
	// activity's managed-cursor handling.
	SQLiteDatabase cursorDB;
	Cursor cursor;
	CoverImageView cover;
	DiscoveringFrame discoverFrame;
	// In the shown code this is assigned only by CMD_CHECK_UPDATE.
	int currentCommandId = LanrinixConstants.CMD_NULL;
	// Set to a STATE_ value each time doCommand starts a task, and also from outside through
	// setCommandState.
	int commandState = LanrinixConstants.STATE_IDLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity with the image listener before the superclass is created;
		// onActivityResult later asks the same instance to claim results first.
		OnAcquireImageListener.initialize(this);
		super.onCreate(savedInstanceState);
		helper.init(this, savedInstanceState);

		cover = (CoverImageView) findViewById(R.id.coverImage);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		resultListFrame = (ResultListFrame) findViewById(R.id.layout_list_frame);
		parkingDetailFrame = (ParkingDetailFrame) findViewById(R.id.layout_detail_frame);
		// Each frame and view gets init or initialize right after lookup; the detail view and list
		// view are looked up inside their frames, not the whole window.
		parkingDetailFrame.init(this);
		routeMapFrame = (RouteMapFrame) findViewById(R.id.layout_map_frame);
		discoverFrame = (DiscoveringFrame) findViewById(R.id.layout_discovering_frame);
		discoverFrame.init(this);

		parkingDetailView = (ParkingDetailView) parkingDetailFrame.findViewById(R.id.layout_parking_detail);
		parkingDetailView.init(this);

		companyListView = (ListView_ParkingLot) resultListFrame.findViewById(R.id.parkingList);
		companyListView.initialize();

		bottomLocation = (Layout_BottomLocation) findViewById(R.id.layout_bottom_location);

		// Restores only when the bundle carries the flag written by onSaveInstanceState.
		// showCurrentLocation reads the stored location back from DT_AppData, and showResult(null,
		// null, false) redraws the list without fresh results.
		if (savedInstanceState != null && savedInstanceState.getBoolean("saved_data", false)) {
			showCurrentLocation();
			int index = savedInstanceState.getInt("current_view_index");
			viewFlipper.setDisplayedChild(index);
			companyListView.showResult(null, null, false);
			// 详情页面需要重新加载停车场内容
			if (index == 2)
				this.doCommand(LanrinixConstants.CMD_SHOW_PARKINGDATA);
			// Pairs with discoverFrame.saveState() in onSaveInstanceState.
			discoverFrame.restoreState();
		} else {
			// 检查更新
			doCommand(LanrinixConstants.CMD_CHECK_UPDATE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("saved_data", true);
		int index = viewFlipper.getDisplayedChild();
		outState.putInt("current_view_index", index);
		discoverFrame.saveState();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Every back press is reported as handled. On a page other than the map it steps back one
		// page using whatever flip animation was last set. On the map it only asks for
		// confirmation, so the activity closes only through onAlertOK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			if (viewFlipper.getDisplayedChild() != 0) {
				viewFlipper.showPrevious();
				return true;
			}
			helper.showAlert("确认您要退出程序", new DialogCallback() {
				@Override
				public void onAlertOK() {
					// Set before finish() so that onDestroy sees it and exits the process.
					userExit = true;
					helper.getApplication().finishAll();
					finish();
				}

				@Override
				public void onAlertCancel() {

				}
			});
		} else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}

	// Keeps the database so onDestroy can close it, and hands the cursor to the activity's
	// managed-cursor lifecycle.
	public void setCursorDatabase(SQLiteDatabase db, Cursor c) {
		cursorDB = db;
		cursor = c;
		startManagingCursor(cursor);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Tear-down order: close the database, empty the stored company list so later runs start
		// with no results, finish the superclass, then exit the process only if the user
		// confirmed.
		if (cursorDB != null) {
			cursorDB.close();
			cursorDB = null;
		}
		// 清空列表结果
		DT_ParkingListDataUtil u = new DT_ParkingListDataUtil(this);
		u.clearCompanyList();
		super.onDestroy();
		if (userExit)
			System.exit(0);
	}

	/**
	 * 位置更新后刷新显示的位置信息
	 */
	public void onLocationUpdated(ILocation l) {
		cover.setVisibility(View.GONE);
		if (l == null) {
			bottomLocation.setLocationText("获取位置失败");
		} else {
			if (l.getCityId() == 0) {
				bottomLocation.setLocationText("城市信息错误");
			} else {
				DT_AppData d = new DT_AppData(this);
				d.setCurrentLocation(l);
				d.setLocationType(l.getAreaName());
				showCurrentLocation();
				resultListFrame.resetFilter(d.getAreaList());
				companyListView.setCurrentLocation(l);
			}
		}
	}

	// Assumes a current location is already stored, since it calls getLatitude on it. The bottom
	// text is "type:address", for example "设置:" plus the address after a position is picked in
	// onActivityResult.
	private void showCurrentLocation() {
		cover.setVisibility(View.GONE);
		DT_AppData d = new DT_AppData(this);
		ILocation cl = d.getCurrentLocation();
		mMapView.animateTo(new IDPoint(cl.getLatitude(), cl.getLongitude()));
		mMapView.showMyLocation(null);
		bottomLocation.setLocationText(d.getLocationType() + ":" + cl.getAddress());
	}

	public void setDoing(boolean b) {
		doing = b;
	}

	public boolean getDoing() {
		return doing;
	}

	// Lot coordinates are integers in millionths of a degree, so 39904200 becomes 39.9042. The
	// route starts at the stored current location. The map page is shown even when no lot matches
	// the id.
	public void showDriveRoute() {
		DT_AppData d = new DT_AppData(this);
		long parkingId = d.getCurrentParking();
		ICompanyInfo ci = ServiceManager.getCompanyInfoById(parkingId);
		if (ci != null) {
			IDPoint p = new IDPoint(((double) ci.getLatitude()) / 1000000, ((double) ci.getLongitude()) / 1000000);
			mMapView.showDriveRoute(new IDPoint(d.getCurrentLocation().getLatitude(), d.getCurrentLocation().getLongitude()), p);
		}
		viewFlipper.setDisplayedChild(0);
	}

	// Animations are set on every flip because showNext and showPrevious reuse the last ones set;
	// forward flips slide right to left and backward flips the other way.
	public void flipNext() {
		viewFlipper.setInAnimation(this, R.anim.in_rightleft);
		viewFlipper.setOutAnimation(this, R.anim.out_rightleft);
		viewFlipper.showNext();
	}

	public void flipPrevious() {
		viewFlipper.setInAnimation(this, R.anim.in_leftright);
		viewFlipper.setOutAnimation(this, R.anim.out_leftright);
		viewFlipper.showPrevious();
	}

	public void hideProgress() {
		helper.hideProgress();
	}

	public void showToast(String string) {
		helper.showToast(string);
	}

	public void showAlert(String string, String string2) {
		helper.showAlert(string, string2, null);
	}

	public void showProgress(String theTitle, String theMessage) {
		helper.showProgress(theTitle, theMessage);
	}

	// Called by CMD_RELOAD_PARKINGLIST before a new search, so the search starts from an empty
	// stored list.
	public void clearResultList() {
		DT_ParkingListDataUtil u = new DT_ParkingListDataUtil(this);
		u.clearCompanyList();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Toast.makeText(this, "result:" + requestCode + "," + resultCode, Toast.LENGTH_LONG).show();
		// Only RESULT_OK results are handled, and the image listener gets the first chance. If
		// checkResult claims the request, no branch below runs.
		if (resultCode == RESULT_OK) {
			if (!OnAcquireImageListener.getInstance().checkResult(requestCode, resultCode, data)) {
				if (requestCode == LanrinixConstants.REQUESTCODE_SELECT_POSITION) {
					// 设置当前位置
					DT_AppData d = new DT_AppData(this);
					// Missing extras default to 0. A missing cityid makes onLocationUpdated show
					// the city error and store nothing, but the recommend and reload commands
					// below still run.
					ILocation loc = d.getCurrentLocation();
					loc.setAddress(data.getStringExtra("address"));
					long cid = data.getLongExtra("cityid", 0);
					loc.setCityId(cid);
					loc.setLatitude(data.getDoubleExtra("latitude", 0.0));
					loc.setLongitude(data.getDoubleExtra("longitude", 0.0));
					String[] al = data.getStringArrayExtra("areaList");
					d.setAreaList(al);
					loc.setAreaName("设置");
					IDPoint p = new IDPoint();
					p.setLatitude(data.getDoubleExtra("mars_latitude", 0.0));
					p.setLongitude(data.getDoubleExtra("mars_longitude", 0.0));
					// Kept apart from the location; CMD_SELECT_POSITION later uses this point as
					// the picker's starting position.
					d.setCurrentMarsPosition(p);

					onLocationUpdated(loc);
					doCommand(LanrinixConstants.CMD_RECOMMEND_PARKING);
					doCommand(LanrinixConstants.CMD_RELOAD_PARKINGLIST);

				} else if (requestCode == LanrinixConstants.REQUESTCODE_DISCOVER_POSITION) {
					// 选择地图上的点
					ILocation loc = new ILocation();
					loc.setAddress(data.getStringExtra("address"));
					long cid = data.getLongExtra("cityid", 0);
					loc.setCityId(cid);
					loc.setLatitude(data.getDoubleExtra("mars_latitude", 0.0));
					loc.setLongitude(data.getDoubleExtra("mars_longitude", 0.0));
					discoverFrame.updateSelectPosition(loc);
				} else if (requestCode == LanrinixConstants.REQUESTCODE_LOGIN) {
					// 登录后返回
					doCommand(LanrinixConstants.CMD_DISCOVER_PARKING);
				}

			}

		}
	}

	public void setCommandState(int cmdState) {
		this.commandState = cmdState;
	}

	public void doCommand(int cmdId) {
		doCommand(cmdId, null);
	}

	public Activity getActivity() {
		return this;
	}

	// param2 is dropped; apart from the spinner mapping, this behaves like the two-argument form.
	public void doCommand(int cmdId, Object param1, Object param2) {
		// 筛选条件改变(230)后重新搜索
		doCommand(cmdId == LanrinixConstants.CMD_SPINNER_ITEM_SELECTED ? LanrinixConstants.CMD_RELOAD_PARKINGLIST : cmdId, param1);
	}

	public void onCommandFinished(LanrinixTask task) {
	}

	public void doCommand(int cmdId, Object param1) {
		// Created up front for the branches that read the stored location, position or login user.
		// Ids that match no branch are ignored.
		DT_AppData d = new DT_AppData(this);
		if (cmdId == LanrinixConstants.CMD_CHECK_UPDATE) {
			// 检查更新
			currentCommandId = cmdId;
			CheckUpdateTask e = new CheckUpdateTask();
			e.init(this);
			e.execute(0, 0, 0);
			// Each task branch calls init, then execute(0, 0, 0), then records the matching
			// command state.
			commandState = LanrinixConstants.STATE_CHECK_UPDATING;
		} else if (cmdId == LanrinixConstants.CMD_QUIT_APP) {
			// 退出
			helper.getApplication().finishAll();
			finish();
		} else if (cmdId == LanrinixConstants.CMD_FIND_LOCATION) {
			// 查找当前位置
			FindLocationTask e = new FindLocationTask();
			e.init(this);
			e.execute(0, 0, 0);
			commandState = LanrinixConstants.STATE_FINDING_LOCATION;
		} else if (cmdId == LanrinixConstants.CMD_RECOMMEND_PARKING) {
			// 推荐停车场
			RecommendCompanyTask e = new RecommendCompanyTask();
			e.init(this, d.getCurrentLocation());
			e.execute(0, 0, 0);
			commandState = LanrinixConstants.STATE_RECOMMENDING_COMPANY;
		} else if (cmdId == LanrinixConstants.CMD_RELOAD_PARKINGLIST) {
			// 清空结果后重新搜索
			if (!doing) {
				// Clearing comes first so the search below fills an empty list.
				clearResultList();
				doCommand(LanrinixConstants.CMD_GET_PARKINGLIST);
			}

		} else if (cmdId == LanrinixConstants.CMD_GET_PARKINGLIST) {
			// 搜索停车场
			SearchCompanyTask s = new SearchCompanyTask();
			// The search uses the list's current filter string, the list view and the stored
			// location. When canExecute() is false nothing runs and commandState keeps its old
			// value.
			s.init(this, resultListFrame.getFilterString(), companyListView, d.getCurrentLocation());
			if (s.canExecute()) {
				s.execute(0, 0, 0);
				commandState = LanrinixConstants.STATE_GETTING_LIST;
			}
		} else if (cmdId == LanrinixConstants.CMD_SHOW_PARKINGDATA) {
			// 加载停车场详情
			LoadParkingContentTask s = new LoadParkingContentTask();
			s.init(this, parkingDetailView);
			s.execute(0, 0, 0);
			commandState = LanrinixConstants.STATE_LOADING_PARKING;
		} else if (cmdId == LanrinixConstants.CMD_SHOW_VIEW) {
			// 切换页面
			String viewName = (String) param1;
			if ("ViewMap".equalsIgnoreCase(viewName)) {
				viewFlipper.setDisplayedChild(0);
			} else if ("ViewList".equalsIgnoreCase(viewName)) {
				viewFlipper.setDisplayedChild(1);
			} else if ("ViewDetail".equalsIgnoreCase(viewName)) {
				viewFlipper.setDisplayedChild(2);
			} else if ("ViewDiscovering".equalsIgnoreCase(viewName)) {
				viewFlipper.setDisplayedChild(3);
				discoverFrame.updateCurrentPosition();
			}
		} else if (cmdId == LanrinixConstants.CMD_SHOW_LIST_MAP || cmdId == LanrinixConstants.CMD_SHOW_COMPANYINMAP) {
			doCommand(LanrinixConstants.CMD_SHOW_VIEW, "ViewMap");
		} else if (cmdId == LanrinixConstants.CMD_EDIT_PARKINGINFO) {
			// 开始搜索位置
			doCommand(LanrinixConstants.CMD_SHOW_VIEW, "ViewDiscovering");
			// The page is switched before the data is shown; param1 must be a DT_ParkingData.
			DT_ParkingData pd = (DT_ParkingData) param1;
			discoverFrame.showData(pd);
		} else if (cmdId == LanrinixConstants.CMD_DISCOVER_PARKING) {
			// 跳转到搜索位置
			if (d.getLoginUser().getId() == 0) {
				Intent itent = new Intent();
				itent.setClass(this, Act_Login.class);
				startActivityForResult(itent, LanrinixConstants.REQUESTCODE_LOGIN);
			} else {
				doCommand(LanrinixConstants.CMD_SHOW_VIEW, "ViewDiscovering");
				discoverFrame.setDiscovering();
			}
		} else if (cmdId == LanrinixConstants.CMD_SUBMIT_DISCOVERING) {
			// 提交停车场信息
			String taskName = (String) param1;
			// param1 names the action. It goes both to the task and to the frame, which fills the
			// task's data before it runs.
			SubmitCompanyTask s = new SubmitCompanyTask(this);
			s.setAction(taskName);
			discoverFrame.getSubmitData(s, taskName);
			s.execute(0, 0, 0);
		} else if (cmdId == LanrinixConstants.CMD_IMAGE_SELECTED) {
			discoverFrame.selectImage();
		} else if (cmdId == LanrinixConstants.CMD_SELECT_POSITION) {
			// 选择当前位置
			Intent i = new Intent();
			// The picker starts from the stored point saved by an earlier
			// REQUESTCODE_SELECT_POSITION result, not from the current location.
			IDPoint loc = d.getCurrentMarsPosition();
			i.putExtra("act", "select_current_location");
			i.putExtra("lat", loc.getLatitude());
			i.putExtra("lng", loc.getLongitude());
			i.setClass(this, Act_SelectLocation.class);
			startActivityForResult(i, LanrinixConstants.REQUESTCODE_SELECT_POSITION);
		} else if (cmdId == LanrinixConstants.CMD_SELECT_DISCOVERPOSITION) {
			Intent i = new Intent();
			// param1 must be an IDPoint. The extras match CMD_SELECT_POSITION; only the request
			// code differs, so the result reaches the discover branch of onActivityResult.
			IDPoint p = (IDPoint) param1;
			// 传递指定位置
			i.putExtra("act", "select_current_location");
			i.putExtra("lat", p.getLatitude());
			i.putExtra("lng", p.getLongitude());
			i.setClass(this, Act_SelectLocation.class);
			startActivityForResult(i, LanrinixConstants.REQUESTCODE_DISCOVER_POSITION);
		} else if (cmdId == LanrinixConstants.CMD_SHOW_MORE) {
			// 更多
			Intent itent = new Intent();
			itent.setClass(this, Act_More.class);
			startActivity(itent);			
		}
	}
}
