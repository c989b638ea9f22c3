/*
 * Bottom map bar inflated from bottom_map_bar whose four image buttons forward next, previous,
 * navigate and refresh commands to the host activity's doCommand with null arguments. showButtons
 * shows or hides the layout_bottom_operation view found at construction.
 */
package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;

public class BottomMapBar  extends RelativeLayout{

Activity act;
	
	/**
	 * Found once in the two-argument constructor; it stays null after the one-argument
	 * constructor, where showButtons would throw.
	 */
	View lay;
	
	/**
	 * Inflates nothing and sets no listeners; XML inflation uses the two-argument constructor
	 * below.
	 */
	public BottomMapBar(Context context) {
		super(context);
		
	}

	public BottomMapBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The context must be a LanrinixBase activity; every click handler casts to it.
		act=(Activity)context;
		
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as root attaches the layout's children to the bar, so findViewById
		// below can reach the buttons.
		inflater.inflate(R.layout.bottom_map_bar, this);
		
		lay=findViewById(R.id.layout_bottom_operation);

		ImageButton btnNext = (ImageButton)findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// command 260: next item
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SHOW_NEXT_PARKING, null, null);
			}
		})	;
		
		ImageButton btnPrevious = (ImageButton)findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// command 270: previous item
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SHOW_PREV_PARKING, null, null);
			}
		})	;
		
		ImageButton btnNavigator = (ImageButton)findViewById(R.id.btnNavigator);
		btnNavigator.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// command 280: start navigation
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_CALL_NAVIGATOR, null, null);
			}
		})	;
		
		ImageButton btnRefresh = (ImageButton)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// command 20: request a new location fix
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_FIND_LOCATION, null, null);
			}
		})	;
		
	}
	
	/**
	 * GONE, unlike INVISIBLE, also gives up the layout space the operation view took.
	 */
	public void showButtons(boolean bShow){
		if (bShow){
			lay.setVisibility(View.VISIBLE);
		}
		else{
			lay.setVisibility(View.GONE);
		}
	}
	
	
}
