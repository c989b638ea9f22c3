package com.lanrinix.activity;

import android.app.Activity;

import com.lanrinix.asynctask.LanrinixTask;

public interface LanrinixBase {	
	public Activity getActivity();
	public void doCommand(int id, Object task, Object theCommand);
	public void onCommandFinished(LanrinixTask task);
}
