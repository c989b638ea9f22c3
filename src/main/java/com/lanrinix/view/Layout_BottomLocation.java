/*
 * Bottom bar that shows a location text and two buttons forwarding to the hosting Act_RouteMap:
 * one asks for a fresh location fix and the other starts manual position selection. Only the
 * two-argument constructor inflates the layout and runs initialize, so the context must be an
 * Act_RouteMap. The one-argument form leaves every field null.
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

import com.lanrinix.Act_RouteMap;
import com.lanrinix.LanrinixApp;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;

public class Layout_BottomLocation extends RelativeLayout {
	LanrinixApp app;
	Activity act;
	TextView txtLocation;
	Button btnRequestLocation;
	Button btnSelectLocation;

	public Layout_BottomLocation(Context context) {
		super(context);

	}

	public Layout_BottomLocation(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bottom_location_bar, this);
		initialize();
	}

	void initialize() {
		app = (LanrinixApp) act.getApplication();
		txtLocation = (TextView) this.findViewById(R.id.txtLocation);
		btnRequestLocation = (Button) this
				.findViewById(R.id.btnRequestLocation);
		btnRequestLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// ignore repeated clicks while a location request is running
				if (!txtLocation.getText().toString()
						.equalsIgnoreCase("正在定位当前位置")) {

					// The same text serves as the busy flag checked above. It stays until
					// setLocationText replaces it, and no further request is sent before then.
					txtLocation.setText("正在定位当前位置");
					((Act_RouteMap) act)
							.doCommand(LanrinixConstants.CMD_FIND_LOCATION);
				}

			}
		});

		btnSelectLocation = (Button) this.findViewById(R.id.btnSelectLocation);
		btnSelectLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Act_RouteMap) act).doCommand(LanrinixConstants.CMD_SELECT_POSITION);

			}
		});
	}

	public void setLocationText(String s) {
		txtLocation.setText(s);
	}

}
