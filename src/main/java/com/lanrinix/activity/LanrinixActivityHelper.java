/*
 * Collects the navigation and dialog helpers that activities share, each bound to the single
 * Activity passed to the constructor. Screen changes are built as explicit Intents to the app's
 * activity classes, and some screens are gated on stored login state from DT_AppData. One progress
 * dialog per helper is created lazily and reused by showProgress and hideProgress. startNavigator
 * combines the stored current location with the stored current parking to open a map route.
 */
package com.lanrinix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanrinix.DialogCallback;
import com.lanrinix.LanrinixApp;
import com.lanrinix.R;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.ILocation;
import com.dallevio.data.IUserInfo;

public class LanrinixActivityHelper {
	Activity act;
	public LanrinixActivityHelper(Activity anActivity){
		act = anActivity;
	}
	/**
	 * Created on the first showProgress call and kept afterwards, so every later show or hide
	 * works on the same dialog instance.
	 */
	public ProgressDialog myProgressBox;
	
	/**
	 * The first call creates an indeterminate dialog; later calls retitle the existing dialog and
	 * show it again rather than stacking new ones.
	 */
	public void showProgress(String theTitle,String theMessage){
		if (myProgressBox == null)
			myProgressBox = ProgressDialog.show(act, theTitle, theMessage,true);
		else{
			myProgressBox.setTitle(theTitle);
			myProgressBox.setMessage(theMessage);
			myProgressBox.show();
		}
	}
	
	/**
	 * Dismissing keeps the instance, so the next showProgress reuses it; calling this before any
	 * showProgress does nothing.
	 */
	public void hideProgress(){
		if (myProgressBox==null) return;
		myProgressBox.dismiss();
	}
	
	/**
	 * REORDER_TO_FRONT brings an existing map activity forward instead of creating another one;
	 * the command extra tells it what to do on arrival.
	 */
	public void startMapActivity(String command){
		Intent itent = new Intent();
		itent.setClass(act, Act_Lanrinix.class);
		itent.putExtra("command", command);
		itent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		act.startActivity(itent);
	}
	
	public void startListActivity(){
		Intent itent = new Intent();
		itent.setClass(act, Act_CompanyList.class);		
		itent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		act.startActivity(itent);
	}
	
	/**
	 * Uses company id 0, the same value passed when no particular company is chosen.
	 */
	public void startDiscoverActivity(){
		startDiscoverActivity(0);
	}
	/**
	 * A user that is null or has id 0 counts as not logged in, so the login page opens with
	 * "start_discovering" as its follow-up action instead of the discover screen.
	 */
	public void startDiscoverActivity(long companyId){
		DT_AppData d = new DT_AppData(act);
		IUserInfo u = d.getLoginUser();
		if (u==null || u.getId()==0){
			startLoginActivity("start_discovering");
		}else{
			Intent itent = new Intent();
			itent.putExtra("companyId", companyId);
			itent.putExtra("action", "edit");
			itent.setClass(act, Act_DiscoverCompany.class);
			act.startActivity(itent);
		}
	}
	
	/**
	 * An empty title or message is replaced by a fixed default, but null is passed through
	 * unchanged because equals on the empty string is false for null. Each button dismisses the
	 * dialog first and then calls the matching callback, if one was given.
	 */
	public void showAlert(String theTitle,String theMessage, DialogCallback cb){
		String s = "".equals(theTitle)?"慧泊车":theTitle;
		String s1 = "".equals(theMessage)?"提示信息":theMessage;
		final AlertDialog alert = new AlertDialog.Builder(act).create();
		alert.setTitle(s);
		alert.setMessage(s1);
		alert.setCancelable(true);
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "好", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
				if (cb!=null) cb.onAlertOK();
			}
		});
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				alert.dismiss();
				if (cb!=null) cb.onAlertCancel();
			}
		});
		alert.show();		
	}
	
	/**
	 * Shows a single-button dialog with no callback; the button only dismisses it.
	 */
	public void showAlert(String title,String message){
		final AlertDialog alert = new AlertDialog.Builder(act).create();
		alert.setTitle(R.string.app_name);
		alert.setMessage(message);
		alert.setTitle(title);
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});
		alert.show();		
	}
	
	/**
	 * The cast requires the activity's Application object to be a LanrinixApp.
	 */
	public void quitApp(){		
		LanrinixApp p = (LanrinixApp)act.getApplication();
		p.finishAll();
	}
	
	public void startMoreActivity(){		
		Intent itent = new Intent();
		itent.setClass(act, Act_MoreAbout.class);		
		act.startActivity(itent);
	}
	
	/**
	 * The login page opens in the app's web activity, and okAction is handed to it as the action
	 * to continue with afterwards.
	 */
	public void startLoginActivity(String okAction) {
		startWebActivity("https://service.example//phone/login.jsp",okAction);
	}
	
	public void startWebActivity(String url){
		startWebActivity(url,null);
	}
	
	/**
	 * The moreAction extra is added only when it is non-null, so the web activity can check for
	 * its absence.
	 */
	public void startWebActivity(String url,String moreAction){
		Intent itent = new Intent();
		itent.setClass(act, Act_WebView.class);
		itent.putExtra("url", url);
		if (moreAction!=null)itent.putExtra("moreAction", moreAction);
		act.startActivity(itent);
	}

	/**
	 * Opens a route only when a current parking id is stored and loading it gives a company with a
	 * non-zero id. Company coordinates are integer micro-degrees, so 31230416 divided by 1E6
	 * becomes 31.230416 in the destination.
	 */
	public void startNavigator(){
		DT_AppData d = new DT_AppData(act);
		ILocation l = d.getCurrentLocation();
		long pid = d.getCurrentParking();
		if (pid!=0){
			ICompanyInfo item=new ICompanyInfo();
			IParkingInfo pi = new IParkingInfo();
			DT_ParkingListDataUtil dt= new DT_ParkingListDataUtil(act); 
			dt.loadCompanyData(pid, item, pi);
			if (item.getId()!=0){
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,       
				Uri.parse("http://maps.google.com/maps?saddr="      
						+ l.getLatitude() +","+l.getLongitude()   
				+ "&daddr="      
				+ (double)item.getLatitude().longValue()/1E6+","+(double)item.getLongitude().longValue()/1E6));     
				act.startActivity(i);
			}
		}
	}
}
