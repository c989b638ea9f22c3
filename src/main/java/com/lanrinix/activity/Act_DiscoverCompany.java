/*
 * Lets the user enter or edit a parking place, with the content held in a DiscoveringFrame. A
 * non-zero companyId extra loads that company through LoadParkingContentTask, and the finished
 * task's data is handed to the frame. Choosing a position opens Act_SelectLocation for a result,
 * and its address, city and coordinates are written back into the frame. Other results are offered
 * to OnAcquireImageListener first. Submitting copies the frame's data into a SubmitCompanyTask
 * labelled by the command value.
 */
package com.lanrinix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lanrinix.LanrinixApp;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.asynctask.LoadParkingContentTask;
import com.lanrinix.asynctask.LanrinixTask;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.view.DiscoveringFrame;
import com.lanrinix.view.TitleBar;
import com.lanrinix.view.listener.OnAcquireImageListener;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;

public class Act_DiscoverCompany extends Activity implements LanrinixBase {
	private DiscoveringFrame discoverFrame;

	private TitleBar titleBar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image listener is initialised with this activity first, because onActivityResult
		// later uses its shared instance.
		OnAcquireImageListener.initialize(this);
		((LanrinixApp)getApplication()).addActivity(this);
		((LanrinixApp)getApplication()).initialize(this, savedInstanceState);
		setContentView(R.layout.pact_discovercompany);
		discoverFrame = (DiscoveringFrame) findViewById(R.id.layout_discovering_frame);
		discoverFrame.init(this);

		titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.title().setText("发现停车场");
		titleBar.left().setVisibility(View.VISIBLE);
		titleBar.left().setText("返回");
		titleBar.left().setBackgroundResource(R.drawable.btn_title_normal_back);
		titleBar.left().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		titleBar.right().setVisibility(View.GONE);
		
		discoverFrame.setDiscovering();
		// saved_data is written in onSaveInstanceState together with discoverFrame.saveState, so
		// restoreState runs only after a matching save; setDiscovering runs first either way.
		if (savedInstanceState != null && savedInstanceState.getBoolean("saved_data", false)) {
			discoverFrame.restoreState();
		}
		// A non-zero companyId loads that company once for this screen. 0 means no company.
		long companyId = this.getIntent().getLongExtra("companyId", 0);
		if (companyId != 0){
			LoadParkingContentTask t = new LoadParkingContentTask(this);
			t.parkingId = companyId;
			t.execute(new Integer[] { 0 });
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("saved_data", true);
		discoverFrame.saveState();
	}	

	public Activity getActivity() {
		return this;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Shows the raw request and result codes on every return, before any check.
		Toast.makeText(this, "result:" + requestCode + "," + resultCode, Toast.LENGTH_LONG).show();
		
		// A result is handled here only when it is RESULT_OK and checkResult returns false; when
		// checkResult returns true, the position handling below is skipped.
		if (resultCode == Activity.RESULT_OK && !OnAcquireImageListener.getInstance().checkResult(requestCode, resultCode, data)) {
			// update current position information here
			if (requestCode == LanrinixConstants.REQUESTCODE_DISCOVER_POSITION) {
				ILocation loc = new ILocation();
				loc.setAddress(data.getStringExtra("address"));
				loc.setCityId(data.getLongExtra("cityid", 0));
				// Missing extras fall back to 0, so a result without them sets latitude 0,
				// longitude 0 and city id 0.
				loc.setLatitude(data.getDoubleExtra("mars_latitude", 0.0d));
				loc.setLongitude(data.getDoubleExtra("mars_longitude", 0.0d));				
				this.discoverFrame.updateSelectPosition(loc);
			}
		}

	}

	public void doCommand(int cid, Object value, Object extra) {
		if (cid == LanrinixConstants.CMD_IMAGE_SELECTED) {
			// select image
			discoverFrame.selectImage();
		} else if (cid == LanrinixConstants.CMD_SELECT_DISCOVERPOSITION) {
			// start act select location
			Intent i = new Intent();
			// value must be an IDPoint; its coordinates are the starting point of the location
			// picker.
			IDPoint p = (IDPoint) value;

			i.putExtra("act", "select_current_location");
			i.putExtra("lat", p.getLatitude());
			i.putExtra("lng", p.getLongitude());
			i.setClass(this, Act_SelectLocation.class);

			this.startActivityForResult(i, LanrinixConstants.REQUESTCODE_DISCOVER_POSITION);

		} else if (cid == LanrinixConstants.CMD_SUBMIT_DISCOVERING) {
			// submit information to server
			String taskName = (String) value;
			SubmitCompanyTask s = new SubmitCompanyTask(this);
			s.setAction(taskName);
			discoverFrame.getSubmitData(s, taskName);
			s.execute(new Integer[] { 0, 0, 0 });
		} else if (cid == LanrinixConstants.CMD_SHOW_PARKINGDATA) {
			// retry of LoadParkingContentTask's error dialog
			LoadParkingContentTask t = new LoadParkingContentTask(this);
			// Reads the same intent extra as onCreate but does not skip 0, so a retry without a
			// companyId runs the task with parkingId 0.
			t.parkingId = getIntent().getLongExtra("companyId", 0);
			t.execute(new Integer[] { 0 });
		} else if (cid == LanrinixConstants.CMD_QUIT_APP) {
			new LanrinixActivityHelper(this).quitApp();
		}
	}

	public void onCommandFinished(LanrinixTask t) {
		// Only the load task's result reaches the frame; ct.pd is passed on without further
		// checks.
		if ("LoadParkingContentTask".equals(t.getCommdName())){
			LoadParkingContentTask ct = (LoadParkingContentTask)t;
			discoverFrame.showData(ct.pd);
		}
		
	}
}
