/*
 * Bottom operation bar inflated from bottom_operation_bar whose three image buttons send the
 * reload, discover and more commands to the host activity's doCommand with null arguments.
 */
package com.lanrinix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;

/**
 * Silences the lint ParserError check for this class.
 */
@SuppressLint("ParserError")
public class BottomOperation extends LinearLayout{

	 ImageButton btnRefresh;
	 ImageButton btnDiscover;
 	 ImageButton btnMore;
	
	
 Activity act;
	
	  /**
	   * Only the two-argument constructor inflates the layout and wires the buttons; this one
	   * leaves the bar empty and act null.
	   */
	  public BottomOperation(Context context) {
		  super(context);
		 
	 }

	 public BottomOperation(Context context, AttributeSet attrs) {
		 super(context, attrs);
  		
  		// The context must be a LanrinixBase activity, because each handler casts to it.
  		act=(Activity)context;
  		final LayoutInflater inflater = (LayoutInflater) context
  				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

  		// Inflating with this as root makes the buttons children of the bar, which the
  		// findViewById calls below rely on.
  		inflater.inflate(R.layout.bottom_operation_bar, this);
  		
  		  		
  		// The listeners keep act and cast it only at click time, so a context that is not a
  		// LanrinixBase fails when a button is tapped, not here.
  		btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				// command 80: go to the current location
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_RELOAD_PARKINGLIST,null, null);
			}
		})	;
		
		btnDiscover = (ImageButton)findViewById(R.id.btnDiscover);
		btnDiscover.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// command 130: show parking around
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_DISCOVER_PARKING,null, null);
			}
		})	;
		
		btnMore = (ImageButton)findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// command 170: open the "more" page
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SHOW_MORE,null, null);
			}
		})	;
  		
  	}
	  
}
