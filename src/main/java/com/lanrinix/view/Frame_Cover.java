/*
 * Draws a cover layer with a status message and a progress bar from the frame_cover layout.
 * Callers can set the message, get its TextView to change it directly, or hide the progress bar.
 */
package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrinix.R;

public class Frame_Cover extends RelativeLayout {

	TextView statusText;
	Activity act;

	public Frame_Cover(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout; with the others statusText stays null and
	 * setStatusText throws.
	 */
	public Frame_Cover(Context context, AttributeSet attrs) {
		super(context, attrs);

		act = (Activity) context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.frame_cover, this);

		statusText = (TextView) findViewById(R.id.statusText);

	}

	public Frame_Cover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setStatusText(String text) {
		statusText.setText(text);
	}
	
	public TextView getStatusView()
	{
		return statusText;
	}

	public void hideProgressBar() {
		// Looked up by id on each call instead of being cached; GONE also frees the bar's space in
		// the layout.
		findViewById(R.id.progressBar1).setVisibility(View.GONE);
	}

}
