/*
 * Bottom toolbar whose three image buttons, refresh, discover and more, each forward one command
 * to the hosting Act_RouteMap. All wiring happens in the two-argument constructor, which casts the
 * context to Act_RouteMap, so inflating the bar under another activity throws a
 * ClassCastException. The one-argument constructor sets nothing up.
 */
package com.lanrinix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanrinix.Act_RouteMap;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;

@SuppressLint("ParserError")
public class Layout_BottomOperation extends LinearLayout {
	Act_RouteMap act;
	ImageButton btnDiscover;
	ImageButton btnRefresh;
	ImageButton btnMore;

	public Layout_BottomOperation(Context context) {
		super(context);

	}

	public Layout_BottomOperation(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeping the field typed as Act_RouteMap lets each click handler call the one-argument
		// doCommand directly.
		act = (Act_RouteMap) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bottom_operation_bar, this);

		btnRefresh = (ImageButton) findViewById(R.id.btnRefresh);
		
		btnRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				act.doCommand(LanrinixConstants.CMD_RELOAD_PARKINGLIST);
			}
		});

		btnDiscover = (ImageButton) findViewById(R.id.btnDiscover);

		btnDiscover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				act.doCommand(LanrinixConstants.CMD_DISCOVER_PARKING);
			}
		});

		btnMore = (ImageButton) findViewById(R.id.btnMore);

		btnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				act.doCommand(LanrinixConstants.CMD_SHOW_MORE);
			}
		});

	}

}
