/*
 * Inflates the gas station form. On submit it copies the oil quality field into the task's gas
 * station as an integer.
 */
package com.lanrinix.view.discover;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrinix.R;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;

public class Layout_GasStation extends LinearLayout {
	Activity act;
	public Layout_GasStation(Context context) {
		super(context);
	}

	public Layout_GasStation(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor inflates the layout and sets act.
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_discovering_gasstation, this);
	}

	public void editParkingData(DT_ParkingData pd) {
	}

	public void clearEdit() {

	}
	
	public void saveState() {
		DT_AppData d = new DT_AppData(act);
	}

	/**
	 * Empty or non-integer text, such as "92.5", gives 0 instead of an error.
	 */
	int getText2Int(int resId) {
		EditText txt = (EditText) findViewById(resId);
		int value = 0;
		try {
			value = Integer.parseInt(txt.getText().toString());
		} catch (Exception ee) {
		}
		return value;
	}

	public void getSubmitData(SubmitCompanyTask t) {
		// t.gasStation must already exist.
		t.gasStation.setOilQuality(getText2Int(R.id.oilQuality));
	}
	public void restoreState() {
		DT_AppData d = new DT_AppData(act);
	}
}
