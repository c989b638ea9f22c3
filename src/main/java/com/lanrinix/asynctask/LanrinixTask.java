/*
 * Shared base for the asynchronous commands: each subclass does its network work in doInBackground
 * and then, on the UI thread, reports back through the helpers here. The dialog helpers show
 * errorMessage, so it must be set before any of them is called. Their buttons either send a
 * command again through the owning LanrinixBase's doCommand or hand the task back through
 * onCommandFinished. The progress, dialog and toast helpers all use the same activity and must run
 * on the UI thread, as onPreExecute and onPostExecute do.
 */
package com.lanrinix.asynctask;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.activity.LanrinixBase;

@SuppressLint({ "ParserError" })
public abstract class LanrinixTask extends AsyncTask<Integer, Integer, Integer> {
	// Set only by the cancel button in showErrorAndCancel, just before the task is handed to
	// onCommandFinished.
	public boolean canceled = false;
	// Never set in this class; subclasses set it in doInBackground and read it in onPostExecute to
	// choose the failure branch.
	public boolean failed = false;
	public String errorMessage;
	int cmdId;
	LanrinixBase act;
	// Kept so hideProgress can dismiss the dialog that showProgress opened; null when none is
	// showing.
	public ProgressDialog myProgressBox; 

	LanrinixTask(LanrinixBase activity) {
		act = activity;
	}
	
	public String getCommdName() {
		return "LanrinixTask";
	}
	
	public boolean canExecute() {
		return true;
	}

	public void setCommandId(int cmdId) {
		this.cmdId = cmdId;
	}

	// One-button dialog: confirming sends the given command id again with null arguments. The id
	// comes from the parameter, not the cmdId field. Subclasses pass CMD_NULL when the user only
	// needs to acknowledge the message.
	void showMessageAndContinue(final int cmdId) {
		final AlertDialog alert = new AlertDialog.Builder(act.getActivity())
				.create();
		final int cid = cmdId;

		alert.setMessage(errorMessage);

		alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
						act.doCommand(cid, null, null);
					}
				});

		alert.show();
	}

	// Retry sends the command again; ignore only closes the dialog, so nothing reports the task as
	// finished.
	void showErrorAndRetryContinue(int cmdId) {
		final AlertDialog alert = new AlertDialog.Builder(act.getActivity())
				.create();
		final int cid = cmdId;

		alert.setMessage(errorMessage);
		alert.setCancelable(true);

		alert.setButton(DialogInterface.BUTTON_POSITIVE, "重试",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
						act.doCommand(cid, null, null);
					}
				});

		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "忽略",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
					}
				});
		alert.show();
	}

	void showErrorAndRetry(int cmdId) {
		final AlertDialog alert = new AlertDialog.Builder(act.getActivity())
				.create();
		final int cid = cmdId;

		alert.setMessage(errorMessage);
		alert.setCancelable(true);

		alert.setButton(DialogInterface.BUTTON_POSITIVE, "重试",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
						act.doCommand(cid, null, null);
					}
				});

		// Here the second button dispatches the app-wide quit command instead of ignoring.
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "退出",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
						act.doCommand(LanrinixConstants.CMD_QUIT_APP, null, null);
					}
				});
		alert.show();
	}

	void showErrorAndCancel(int cmdId) {
		final AlertDialog alert = new AlertDialog.Builder(act.getActivity())
				.create();
		final int cid = cmdId;

		alert.setMessage(errorMessage);
		alert.setCancelable(true);

		alert.setButton(DialogInterface.BUTTON_POSITIVE, "重试",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
						act.doCommand(cid, null, null);
					}
				});

		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alert.dismiss();
						// The flag is set before onCommandFinished so the receiver sees the task
						// as cancelled.
						canceled = true;
						act.onCommandFinished(LanrinixTask.this);
					}
				});
		alert.show();
	}
	
	
	public void showProgress(String theTitle, String theMessage) {
		myProgressBox = ProgressDialog.show(act.getActivity(), theTitle, theMessage, true);
	}
	
	// The null check lets this run when no dialog is open or twice in a row, because the field is
	// cleared after the first dismiss.
	public void hideProgress() {
		if ( myProgressBox != null ) {
			myProgressBox.dismiss();
			myProgressBox = null;
		}
	}	
	
	public void showToast(String string) {
		Toast.makeText(act.getActivity(), string, Toast.LENGTH_SHORT).show();
	}
}
