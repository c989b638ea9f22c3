/*
 * Submits the user's post text for the current parking as the logged-in user. canExecute rejects
 * empty text with a message. On success the detail screen is shown again; on failure the user may
 * retry the post command or quit.
 */
package com.lanrinix.task;

import android.annotation.SuppressLint;

import com.lanrinix.Act_RouteMap;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.ServiceManager;
import com.lanrinix.data.DT_AppData;

@SuppressLint("ParserError")
public class PostContentTask extends BaseTask {

	String		postContent;
	boolean succeeded = false;

	public void init(Act_RouteMap actMap, String content) {
		init(actMap);
		this.postContent = content;
	}

	@Override
	public boolean canExecute() {
		// Null and empty both count as no input; CMD_NULL lets the dialog close without starting
		// another step.
		if ((postContent == null) || (postContent.length() == 0)) {
			errorMessage = "请输入信息！";
			showMessageAndContinue(LanrinixConstants.CMD_NULL);
			return false;
		}
		return true;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgress("提交评论", "正在提交数据");
	}

	@Override
	protected void onPostExecute(Integer result) {
		hideProgress();
		if (succeeded) {
			act.doCommand(LanrinixConstants.CMD_SHOW_PARKINGDATA);
		}
		else {
			showErrorAndRetry(LanrinixConstants.CMD_COMPANY_POST);
		}
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		try {
			DT_AppData d = new DT_AppData(act);
			long parkingId = d.getCurrentParking();
			// Any exception here, including from the login-user lookup, leaves succeeded false and
			// leads to the retry dialog.
			ServiceManager.getDallevio().addCompanyPost(d.getLoginUser().getId(), parkingId, postContent);
			succeeded = true;
		} catch (Exception e) {
		}
		return null;
	}
}
