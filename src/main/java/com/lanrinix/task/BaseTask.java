/*
 * Base for the app's background jobs: each subclass does its network or service work off the UI
 * thread and then reports back to the hosting Act_RouteMap on the UI thread. The shared state is
 * the host activity, an error text that subclasses fill in before showing a dialog, and an
 * optional progress dialog. init must run before execution, because every dialog, toast and
 * command dispatch goes through the stored activity. Failures become dialogs whose buttons pass a
 * command id back to act.doCommand, which is how a task re-runs itself or hands off to the next
 * step.
 */
package com.lanrinix.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanrinix.Act_RouteMap;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;

@SuppressLint("ParserError")
public abstract class BaseTask extends AsyncTask<Integer, Integer, Integer> {

	public ProgressDialog			myProgressBox;
	Act_RouteMap					act;
	String							errorMessage;
	int								cmdId;

	/**
	 * Callers check this before execution; subclasses override it to validate their input and show
	 * their own message when they return false.
	 */
	public boolean canExecute() {
		return true;
	}

	public void init(Act_RouteMap actMap) {
		this.act = actMap;
	}

	public void setCommandId(int cmdId) {
		this.cmdId = cmdId;
	}

	/**
	 * Single-button dialog whose button still dispatches the given command after closing, so the
	 * flow goes on once the user has read errorMessage.
	 */
	void showMessageAndContinue(final int cmdId) {
		final AlertDialog alert = new AlertDialog.Builder(act).create();
		alert.setTitle(R.string.app_name);
		alert.setMessage(errorMessage);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
				act.doCommand(cmdId);
			}
		});
		alert.show();
	}

	/**
	 * Retry dispatches the command again; the negative button only closes the dialog and leaves
	 * the user on the current screen.
	 */
	void showErrorAndRetryContinue(final int id) {
		final AlertDialog alert = new AlertDialog.Builder(act).create();
		final int cmdId = id;
		alert.setTitle(R.string.app_name);
		alert.setMessage(errorMessage);
		alert.setCancelable(true);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
				act.doCommand(cmdId);
			}
		});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, "忽略", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * Unlike showErrorAndRetryContinue, the negative button here dispatches CMD_QUIT_APP, so the
	 * user must either retry or leave the app.
	 */
	void showErrorAndRetry(final int id) {
		final AlertDialog alert = new AlertDialog.Builder(act).create();
		final int cmdId = id;
		alert.setTitle(R.string.app_name);
		alert.setMessage(errorMessage);
		alert.setCancelable(true);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
				act.doCommand(cmdId);
			}
		});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, "退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
				act.doCommand(LanrinixConstants.CMD_QUIT_APP);
			}
		});
		alert.show();
	}

	public void showProgress(final String theTitle, final String theMessage) {
		// Shows an indeterminate progress dialog and keeps the reference so hideProgress can close
		// it.
		myProgressBox = ProgressDialog.show(act, theTitle, theMessage, true);
	}

	public void hideProgress() {

		// The null check and the reset make hideProgress a no-op when no dialog is showing or it
		// was already hidden.
		if (myProgressBox != null) {
			myProgressBox.dismiss();
			myProgressBox = null;
		}
	}

	public void showToast(String message) {
		Toast.makeText(act, message, Toast.LENGTH_SHORT).show();
	}
}
