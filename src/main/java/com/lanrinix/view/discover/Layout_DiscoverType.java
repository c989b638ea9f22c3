/*
 * Maps a parking type radio group to an integer inout value. 0 is radio_outter, 1 is radio_inner
 * and 2 is radio_inner_outter. editParkingData checks the matching button, and getSubmitData turns
 * the checked button back into the number.
 */
package com.lanrinix.view.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.lanrinix.R;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_ParkingData;

public class Layout_DiscoverType extends LinearLayout {
	public Layout_DiscoverType(Context context) {
		super(context);
	}
	public Layout_DiscoverType(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_discovering_type, this);
	}
	
	public void editParkingData(DT_ParkingData pd) {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.parkingTypeRadio);
		// A value outside 0 to 2 leaves the group's current selection unchanged.
		if (pd.getParking().getInout() == 0) {
			radioGroup.check(R.id.radio_outter);
		} else if (pd.getParking().getInout() == 1) {
			radioGroup.check(R.id.radio_inner);
		} else if (pd.getParking().getInout() == 2) {
			radioGroup.check(R.id.radio_inner_outter);
		}
	}
	
	public void getSubmitData(SubmitCompanyTask t) {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.parkingTypeRadio);
		// With the default 0, both radio_outter and no selection at all (checked id -1) submit 0.
		int inout = 0;
		if (R.id.radio_inner == radioGroup.getCheckedRadioButtonId()) {
			inout = 1;
		} else if (R.id.radio_inner_outter == radioGroup
				.getCheckedRadioButtonId()) {
			inout = 2;
		}
		t.inout = inout;
	}
}
