/*
 * Reusable title bar that inflates a layout into itself and exposes its title text and two buttons
 * through accessors. Only the two-argument constructor inflates and looks up the views, so after
 * the one-argument constructor all three accessors return null.
 */
package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrinix.R;

public class TitleBar extends RelativeLayout {
	Button btnRight;
	Button btnLeft;
	TextView title;
	Activity act;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.global_title_setting, this);
		initialize();
	}

	public TitleBar(Context context) {
		super(context);
	}

	void initialize() {
		title = (TextView) findViewById(R.id.myTitle);
		btnLeft = (Button) findViewById(R.id.btnSearch);
		btnRight = (Button) findViewById(R.id.btnSetting);
	}

	public TextView title() {
		return title;
	}

	public Button left() {
		return btnLeft;
	}

	public Button right() {
		return btnRight;
	}
}
