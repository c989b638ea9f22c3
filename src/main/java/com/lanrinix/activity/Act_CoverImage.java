/*
 * Acts as a start screen that launches a CheckUpdateTask as soon as it is created. When that task
 * reports back, it opens the map screen with "initialize_location" and finishes itself, so Back
 * from the map does not return here.
 */
package com.lanrinix.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lanrinix.LanrinixApp;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.asynctask.CheckUpdateTask;
import com.lanrinix.asynctask.LanrinixTask;

public class Act_CoverImage extends Activity implements LanrinixBase {
	LanrinixActivityHelper h = new LanrinixActivityHelper(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LanrinixApp)getApplication()).addActivity(this);
		setContentView(R.layout.act_cover);
		this.doCommand(LanrinixConstants.CMD_CHECK_UPDATE, null, null);
	}

	@Override
	public void doCommand(int cid, Object value, Object extra) {
		if (cid == LanrinixConstants.CMD_CHECK_UPDATE) {
			CheckUpdateTask t = new CheckUpdateTask(this); 
			t.execute(new Integer[] { 0, 0, 0 });
		} else if (cid == LanrinixConstants.CMD_QUIT_APP){
			h.quitApp();
		}
	}

	@Override
	public void onCommandFinished(LanrinixTask t) {
		// The task is recognised by the name it reports, so any other finished task is ignored.
		if (t.getCommdName().equals("CheckUpdateTask")){
			// start the map activity
			h.startMapActivity("initialize_location");
			finish();
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}
}
