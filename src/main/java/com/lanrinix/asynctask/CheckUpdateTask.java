/*
 * Checks for a newer app build by downloading a version descriptor in the background and comparing
 * it with the installed versionCode. When the remote code is higher, it starts UpdateService with
 * the APK address built from that code. The host is told through onCommandFinished once the check
 * is done, whether or not an update was started.
 */
package com.lanrinix.asynctask;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.UpdateService;
import com.lanrinix.activity.LanrinixBase;
import com.dallevio.utils.BT_HttpDownloader;

@SuppressLint("ParserError")
public class CheckUpdateTask extends LanrinixTask {
	public TextView status = null;
	String url="http://service.example/parkinglifeupdate/newversion.jsp";
	String apkurl="http://service.example/parkinglifeupdate/lanrinix";
	String resultString;
	/**
	 * Becomes true only after the update service has been started, so the host can call
	 * getUpdating to tell whether an update is under way.
	 */
	boolean updating=false;
	
	public CheckUpdateTask(LanrinixBase act){
		super(act);
	}
	
	public boolean getUpdating(){
		return updating;
	}
	
	@Override
	public String getCommdName(){
		return "CheckUpdateTask";
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (status!=null)
		{			
			status.setText("正在检查网络......");
		}		
	}

	@Override
	protected Integer doInBackground(Integer... params) {
    	// Error toasts are turned off, so a network failure shows up only as the downloader's
    	// sentinel result and is handled in onPostExecute.
    	BT_HttpDownloader dl = new BT_HttpDownloader(act.getActivity());
    	dl.setToastError(false);
    	resultString = dl.downloadUrl(url);    	
		return null;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// The error path calls onCommandFinished itself and returns early, so the host is notified
		// only once.
		if ("NETWORK_ERROR".equals(resultString)){
			errorMessage = "网络连接失败";
			showErrorAndCancel(LanrinixConstants.CMD_CHECK_UPDATE);
			failed = true;
			act.onCommandFinished(this);
			return;
		}
		if (resultString!=null)
			{
				int versionCode=0;
				resultString = resultString.trim();
				// The first '|'-separated field is the remote version code. For example, a
				// response of "27|…" with installed code 25 starts a download of apkurl followed
				// by "27.apk".
				String [] ss = resultString.split("\\|");
				try{
					int newCode = Integer.parseInt(ss[0]);
		     		PackageManager pm = act.getActivity().getPackageManager();
		     		
		     		try {
		    			PackageInfo pi=pm.getPackageInfo(act.getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
		    			versionCode=pi.versionCode;
		    		} catch (PackageManager.NameNotFoundException e) {}
		     		if (newCode>versionCode){
		     			Intent service = new Intent(act.getActivity(),UpdateService.class);
		     			service.setAction("com.lanrinix.service.UpdateService");
		     			service.putExtra("url", apkurl+newCode+".apk");
		     			act.getActivity().startService(service);
		     			updating = true;
		     		}
				}catch(Exception ex){}
			}
		act.onCommandFinished(this);
	}
	
	

}
