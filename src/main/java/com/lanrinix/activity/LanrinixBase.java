/*
 * Contract for a task's host: provides the Activity, runs commands, and is notified when tasks
 * finish.
 */
package com.lanrinix.activity;

import android.app.Activity;

import com.lanrinix.asynctask.LanrinixTask;

public interface LanrinixBase {	
	public Activity getActivity();
	public void doCommand(int cid, Object value, Object extra);
	public void onCommandFinished(LanrinixTask task);
}
