/*
 * Downloads a version descriptor and compares its leading number with the installed versionCode;
 * if the download is newer, it starts UpdateService with the matching package address. Unless the
 * download reported a network error, it then always moves on to location finding. On a network
 * error the user must retry or quit.
 */
package com.lanrinix.task;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.UpdateService;
import com.dallevio.utils.BT_HttpDownloader;

@SuppressLint("ParserError")
public class CheckUpdateTask extends BaseTask {

	String	url	= "http://hpc.example/newversion.jsp";
	String	apkurl = "http://hpc.example/update/lanrinix";
	String	resultString;

	@Override
	protected Integer doInBackground(Integer... params) {
		BT_HttpDownloader dl = new BT_HttpDownloader(act);
		dl.setToastError(false);
		resultString = dl.downloadUrl(url);
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// NETWORK_ERROR is the downloader's sentinel result; its error toast was turned off above,
		// so this dialog is the only report.
		if ("NETWORK_ERROR".equals(resultString)) {
			errorMessage = "获取数据错误，请检查网络设置后重试";
			showErrorAndRetry(LanrinixConstants.CMD_CHECK_UPDATE);
		}
		else {
			if (resultString != null) {
				int versionCode = 0;
				resultString = resultString.trim();
				// The response is pipe-separated with the version code first. For example,
				// "42|..." gives newCode 42, and with an installed versionCode of 40 the service
				// gets apkurl followed by "42.apk".
				String[] ss = resultString.split("\\|");
				try {
					int newCode = Integer.parseInt(ss[0]);
					PackageManager pm = act.getPackageManager();
					try {
						PackageInfo pi = pm.getPackageInfo(act.getPackageName(), PackageManager.GET_CONFIGURATIONS);
						versionCode = pi.versionCode;
					} catch (PackageManager.NameNotFoundException e) {
					}
					// If the package lookup fails, versionCode stays 0, so any positive code
					// starts the update.
					if (newCode > versionCode) {
						Intent service = new Intent(act, UpdateService.class);
						service.setAction("com.lanrinix.UpdateService");
						service.putExtra("url", apkurl + newCode+".apk");
						act.startService(service);
					}
				} catch (Exception e) {
				}
			}
			// Reached even when the body is null or cannot be parsed, because those exceptions are
			// swallowed above.
			act.doCommand(LanrinixConstants.CMD_FIND_LOCATION);
		}
	}

}
