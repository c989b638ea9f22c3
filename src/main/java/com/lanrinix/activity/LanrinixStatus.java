/*
 * Status hooks a screen exposes to tasks: progress and alert display, cursor handover, and a busy
 * flag that blocks overlapping loads.
 */
package com.lanrinix.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface LanrinixStatus {
	public void showProgress(String title, String message);
	public void hideProgress();
	public void showAlert(String title, String message);
	public void setCursorDatabase(SQLiteDatabase db,Cursor c);
	public boolean getDoing();
	public void setDoing(boolean b);
}
