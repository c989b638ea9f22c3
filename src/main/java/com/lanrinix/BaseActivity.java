/*
 * Provides the base screen setup shared by activities that extend it. onCreate inflates
 * viewResourceId, so a subclass must assign it before super.onCreate runs; init then registers the
 * activity with LanrinixApp and finds the optional title buttons, bottom bar and location bar. The
 * class also offers alert, progress and toast helpers, swapping between a cover image and the
 * content, launchers for other screens, and empty callback hooks for subclasses to override.
 */
package com.lanrinix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrinix.view.Layout_BottomLocation;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;

import java.util.List;

public class BaseActivity extends Activity {
	int viewResourceId;
	TextView title;
	Button btnLeft;
	Button btnRight;
	Layout_BottomBar bar;
	Layout_BottomLocation locationBar;
	LanrinixApp app;
	View contentView;
	ImageView coverImage;
	
	/**
	 * Holds only the most recent dialog: showProgress overwrites it, and hideProgress dismisses
	 * that one.
	 */
	public ProgressDialog	myProgressBox;
      
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        setContentView(viewResourceId);
	    init(savedInstanceState);
        
    }
    
    void showCoverImage(){
    	// Must be called before showContent, because it saves the content view before the cover
    	// layout replaces it; showContent with nothing saved passes null.
    	contentView=this.findViewById(R.id.layout_content);
    	setContentView(R.layout.cover_image);
    }
    
    void showContent(){
    	setContentView(contentView);
    }
    
    void init(Bundle savedInstanceState){
        app = (LanrinixApp)getApplication();   
        // initialize runs before addActivity, so the app is set up before it tracks this screen.
        app.initialize(this, savedInstanceState);
        app.addActivity(this);
        
        btnLeft = (Button) this.findViewById(R.id.btnSearch);
        btnRight = (Button) this.findViewById(R.id.btnSetting);
        
        // Each title button is optional per layout and is styled only when found.
        if(btnLeft!=null){
        	btnLeft.setTextSize(14);

        }
        if(btnRight!=null){
        	btnRight.setTextSize(14);
        }
        
        title  = (TextView) this.findViewById(R.id.myTitle);
        bar    = (Layout_BottomBar)this.findViewById(R.id.layout_bottom_bar);
        // Only the bottom bar is initialized with this activity; locationBar is just looked up and
        // may be null.
        if(bar!=null)
        	bar.initialize(this);
        
        locationBar = (Layout_BottomLocation)this.findViewById(R.id.layout_bottom_location);
    };
    
    public Layout_BottomBar getBottomBar()
    {
    	return bar;
    }

    /**
     * Runs after the OK button dismisses an alert; subclasses override it to react.
     */
    void onAlertOK(){       
    };
    
    
    public void showAlert(String theMessage)   
    {   
        // Uses the app name string resource as the title.
        showAlert(this.getResources().getString(R.string.app_name),theMessage);   
    }   
    public void showAlert(String theTitle, String theMessage)   
    {   
        final AlertDialog alert = new AlertDialog.Builder(this).create();   
           
          
        // Only empty strings get placeholders; "".equals(null) is false, so a null title or
        // message passes through unchanged.
        final String s_title = "".equals(theTitle) ? "No Alert Title?" : theTitle;   
        final String s_message = "".equals(theMessage) ? "No alert message?" : theMessage;      
           
        alert.setTitle(s_title);   
        alert.setMessage(s_message);   
        alert.setCancelable(true);   
        // The positive button dismisses the alert and then calls onAlertOK; the negative button
        // only dismisses it.
        alert.setButton(DialogInterface.BUTTON_POSITIVE,"好", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {   
                        alert.dismiss();
                        onAlertOK();
                    }    
        });   
        alert.setButton(DialogInterface.BUTTON_NEGATIVE,"取消", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {   
                alert.dismiss();                  
            }    
        });   
        alert.show();   
    }

    public void startRouteMapActivity()
    {
		Intent itent = new Intent();
		itent.setClass(this, Act_RouteMap_GoogleWebView.class);
		startActivity(itent);

    }
    public void startParkingActivity()
    {
		Intent itent = new Intent();
		startActivity(itent);
    }
    public void showProgress(String theTitle , String theMessage)
    {
    	// The final true makes the dialog indeterminate, with no progress value.
    	myProgressBox = ProgressDialog.show(this,
    			theTitle,
    			theMessage,
    			true);
    }

    public void hideProgress()
    {
    	// Does nothing when no dialog was ever shown.
    	if (myProgressBox != null)
    			myProgressBox.dismiss();
    }
    
    public void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}
    
	public void startPositionActivity(IDPoint p) {
		Intent itent = new Intent();
		itent.setAction("com.lanrinix.select_point");
		// The point is sent as the text from p.format(), and the reply arrives in onActivityResult
		// with REQUESTCODE_SELECT_POSITION.
		itent.putExtra("position", p.format());
		itent.setClass(this, Act_RouteMap_GoogleWebView.class);
	    startActivityForResult(itent,LanrinixConstants.REQUESTCODE_SELECT_POSITION);
	}
	/**
	 * These hooks are empty by default; subclasses override the ones they handle.
	 */
	public void onCompanyListChange(List<ICompanyInfo> companyList,boolean ended){
		
	}
	public void locationChanged(ILocation l){
		
	}
	public void GPS_locationChanged(){
		
	}
	public void requestLocation(){
		
	}
	
}
