/*
 * Bottom bar inflated from bottom_location_bar that shows a location status line. One button asks
 * the host activity for a new location fix, and for a logged-in user another starts position
 * picking. setAsSelectPosition swaps the bar into crosshair mode by hiding both buttons, and
 * restoreBar undoes it, putting back the last text given to setLocationText.
 */
package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.data.DT_AppData;
import com.dallevio.data.IUserInfo;

/**
 * Location bar with status text and request/select buttons. The context must be a LanrinixBase
 * activity, because the click handlers cast to it.
 */
public class BottomLocationView extends RelativeLayout{
 TextView txtLocation;
 Button btnRequestLocation;
 Button btnSelectLocation;
 
 public Button getRequestButton() {
	return btnRequestLocation;
}
 
 public Button getSelectButton() {
		return btnSelectLocation;
	}
 
 Activity act;

	/**
	 * Only the two-argument constructor, the one XML inflation calls, inflates the layout and
	 * finds the views; after this one the view fields and act stay null.
	 */
	public BottomLocationView(Context context) {
		super(context);
	}

	public BottomLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		act=(Activity)context;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.bottom_location_bar, this);
		
		initialize();
		
	}
	
	void initialize(){

		txtLocation = (TextView) findViewById(R.id.txtLocation);
	
		btnRequestLocation = (Button)findViewById(R.id.btnRequestLocation);
	    
		btnRequestLocation.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				
				// The status text doubles as a busy flag: while it still shows the locating
				// message, further taps send no second command.
				if (!txtLocation.getText().toString().equalsIgnoreCase("正在定位当前位置")){
					txtLocation.setText("正在定位当前位置");
					// command 20: request a new location fix
					((LanrinixBase)act).doCommand(LanrinixConstants.CMD_FIND_LOCATION, null, null);
				}
			}
		})	;
		
		btnSelectLocation = (Button)findViewById(R.id.btnSelectLocation);
		
		// The visibility and click handler of the select button are decided once here from the
		// logged-in user's id.
		DT_AppData appData = new DT_AppData(act);
		IUserInfo user = appData.getLoginUser();
		
		if (user!=null  && user.getId()>0 )
		{
			btnSelectLocation.setVisibility(View.VISIBLE);
			btnSelectLocation.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// command 160: open the map for picking a position
					((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SELECT_POSITION,null, null);
				}
			})	;
		}
		else
		{
			btnSelectLocation.setVisibility(View.GONE);
		}
	}
	
	public void setAsSelectPosition()
	{
		btnRequestLocation.setVisibility(View.GONE);
		
		if (btnSelectLocation!=null)
			btnSelectLocation.setVisibility(View.GONE);
		
		txtLocation.setText("请用屏幕中间十字叉丝确定位置");
		
	}
	
	/**
	 * Holds the last text from setLocationText and starts empty. setAsSelectPosition overwrites
	 * the label but not this, so restoreBar can bring it back.
	 */
	String locText="";
	
	public void setLocationText(String text){
		locText=text;
		txtLocation.setText(locText);
	}
	
	public void restoreBar(){
		btnRequestLocation.setVisibility(View.VISIBLE);
		
		// shown again only to a logged-in user, as initialize offers it
		IUserInfo user = new DT_AppData(act).getLoginUser();
		if (btnSelectLocation!=null && user!=null && user.getId()>0)
			btnSelectLocation.setVisibility(View.VISIBLE);
		
		txtLocation.setText(locText);
	}
	
}
