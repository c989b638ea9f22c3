/*
 * Bottom tab bar of four radio buttons. initialize must run first, because it caches the activity
 * and the buttons.
 */
package com.lanrinix;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

public class Layout_BottomBar extends RelativeLayout {

	Activity act;
	LanrinixApp app;
	
	public Layout_BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Layout_BottomBar(Context context) {
		super(context);
	}
	
	RadioGroup.OnCheckedChangeListener l = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId) {
			}
		}
	};
	
	/**
	 * Checks the button whose id equals id and unchecks the other three; an id matching none
	 * leaves all four unchecked. The group's listener is removed first so these checks do not fire
	 * it, then restored through runOnUiThread.
	 */
	void setCheck(int id) {
		RadioGroup group = ((RadioGroup)findViewById(R.id.bottom_bar_group));
		group.setOnCheckedChangeListener(null);
		btnHome.setChecked(btnHome.getId()==id);
		btnDiscover.setChecked(btnDiscover.getId()==id);
		btnPosition.setChecked(btnPosition.getId()==id);
		btnMore.setChecked(btnMore.getId()==id);

		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final RadioGroup group = ((RadioGroup)findViewById(R.id.bottom_bar_group));
				group.setOnCheckedChangeListener(l);
			}
		});
	}
	
	RadioButton btnHome;
	RadioButton btnDiscover;
	RadioButton btnPosition;
	RadioButton btnMore;
	
	void initialize(Activity act) {
		this.act = act;
		// The application cast assumes the app runs as LanrinixApp.
		app = (LanrinixApp)act.getApplication();
		
		btnDiscover  = (RadioButton)findViewById(R.id.btnDiscover);
		btnPosition  = (RadioButton)findViewById(R.id.btnPosition);
		btnHome = (RadioButton)findViewById(R.id.btnHomepage);
		btnMore = (RadioButton)findViewById(R.id.btnMore);
	}

    void refreshButtonState() {
    }

}
