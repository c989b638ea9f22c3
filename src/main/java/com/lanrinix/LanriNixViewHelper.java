/*
 * Per-activity helper for the shared title bar, bottom bars and dialogs. init must run after the
 * activity's setContentView, because it looks up the title buttons, title text and bottom bars by
 * id. It also makes sure the application is initialized and registers the activity so the
 * application can finish it later. Once bound, it shows alerts that report back through
 * DialogCallback, a progress box, toasts, and a position picker that is started for a result.
 */
package com.lanrinix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrinix.view.Layout_BottomLocation;
import com.dallevio.data.IDPoint;

public class LanriNixViewHelper {

	// activity
	Activity act;

	/**
	 * Any view looked up here is null when the layout lacks it; only the buttons and the bottom
	 * bar are null-checked before use.
	 */
	void init(Activity act, Bundle savedInstanceState) {
		this.act = act;
			
		// initialize runs before addActivity, and the application guards against repeated
		// initialization, so every activity can call init.
		app = (LanrinixApp)this.act.getApplication(); 
		app.initialize(act, savedInstanceState);
		app.addActivity(act);
		
		btnLeft = (Button)act.findViewById(R.id.btnSearch);
		btnRight = (Button)act.findViewById(R.id.btnSetting);
		if (btnLeft != null)
			btnLeft.setTextSize(14);
		if (btnRight != null)
			btnRight.setTextSize(14);
		
		title = (TextView)act.findViewById(R.id.myTitle);
		
		bar = (Layout_BottomBar)act.findViewById(R.id.layout_bottom_bar);
		if (bar != null)
			bar.initialize(act);

		locationBar = (Layout_BottomLocation)act.findViewById(R.id.layout_bottom_location);
	}

	LanrinixApp app;
	Layout_BottomBar bar;
	Button btnLeft;
	Button btnRight;
	Layout_BottomLocation locationBar;
	TextView title;
	int viewResourceId;

	public Layout_BottomBar getBottomBar() {
		return bar;
	}
	
	public void showAlert(String theMessage) {
		showAlert(theMessage, null);
	}
	
	/**
	 * The title defaults to the app_name string resource.
	 */
	public void showAlert(String theMessage, final DialogCallback cb) {
		String title = act.getResources().getString(R.string.app_name);
		showAlert(title, theMessage, cb);
	}
	
	/**
	 * Only empty strings are replaced with placeholders; a null title or message is passed
	 * through, because "".equals(null) is false. The dialog is cancelable, so dismissing it with
	 * back calls neither callback method.
	 */
	public void showAlert(String theTitle, String theMessage, final DialogCallback cb) {
		if ("".equals(theTitle)) {
			theTitle = "No Alert Title?";
		}
		if ("".equals(theMessage)){
			theMessage = "No alert message?";
		}
		final AlertDialog alert = new AlertDialog.Builder(act).create();
		alert.setTitle(theTitle);
		alert.setMessage(theMessage);
		alert.setCancelable(true);

		alert.setButton(DialogInterface.BUTTON_POSITIVE, "好", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
            	alert.dismiss();
            	if (cb != null)
            		cb.onAlertOK();
            } 
        }); 
		
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) { 
            	alert.dismiss();
            	if (cb != null)
            		cb.onAlertCancel();
            } 
        }); 
		
		alert.show();
	}

	/**
	 * Static variant for an activity that has no helper; both buttons only dismiss the dialog, and
	 * there is no callback.
	 */
	public static void showAlert(final Activity act, String theTitle, String theMessage) {
		if ("".equals(theTitle)) {
			theTitle = "No Alert Title?";
		}
		if ("".equals(theMessage)){
			theMessage = "No alert message?";
		}
		final AlertDialog alert = new AlertDialog.Builder(act).create();
		alert.setTitle(theTitle);
		alert.setMessage(theMessage);
		alert.setCancelable(true);

		alert.setButton(DialogInterface.BUTTON_POSITIVE, "好", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
            	alert.dismiss();
            } 
        }); 
		
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) { 
            	alert.dismiss();
            } 
        }); 
		
		alert.show();
	}

    public void startRouteMapActivity() {
		Intent itent = new Intent();
		act.startActivity(itent);
    }

    public void startParkingActivity() {
		Intent itent = new Intent();
		act.startActivity(itent);
    }
    
    /**
     * This holds only the most recent box; calling showProgress twice leaves the first box out of
     * reach of hideProgress.
     */
    public ProgressDialog         myProgressBox ;
    public void showProgress(String theTitle, String theMessage) {
		// The final true makes the box indeterminate, a spinner with no percentage.
		myProgressBox = ProgressDialog.show(act, theTitle, theMessage, true); 
    } 

    public void hideProgress() {
    	// The null check covers hiding before anything was shown; the reference is kept after
    	// dismiss.
    	if ( this.myProgressBox != null) this.myProgressBox.dismiss();
    }
    
    public void showToast(String string) {
    	Toast.makeText(act, string, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * The point is serialized with format() into the "position" extra, and the answer returns to
     * the activity's onActivityResult under REQUESTCODE_SELECT_POSITION. p must not be null.
     */
    public void startPositionActivity(IDPoint p) {
		Intent itent = new Intent();
		itent.setAction("com.lanrinix.select_point");
		itent.putExtra("position", p.format());
		itent.setClass(act, Act_RouteMap_GoogleWebView.class);
		act.startActivityForResult(itent, LanrinixConstants.REQUESTCODE_SELECT_POSITION);
    }
    
	public LanrinixApp getApplication() {
		return app;
	}
	
}
