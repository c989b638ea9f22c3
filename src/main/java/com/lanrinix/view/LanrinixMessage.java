/*
 * A relative layout that, when built from XML with attributes, inflates the lanrinix_message
 * layout into itself and keeps its host Activity and its messageText view.
 */
package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrinix.R;

public class LanrinixMessage extends RelativeLayout {

	Activity act;
	TextView messageText;

	public LanrinixMessage(Context context) {
		super(context);

	}

	public LanrinixMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity; any other context fails this cast.
		this.act = (Activity)context;
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.lanrinix_message, this);

		messageText = (TextView)this.findViewById(R.id.messageText);
	}
}
