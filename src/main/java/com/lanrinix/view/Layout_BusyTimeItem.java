package com.lanrinix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lanrinix.R;

/**
 * One busy_time_item row: a day of the week, a start and an end hour, and a remove button that
 * detaches the row from its parent, which must be a LinearLayout. Like Layout_MonthPrice, it sets
 * itself up on attach, and the inited flag turns later calls into no-ops.
 */
public class Layout_BusyTimeItem extends LinearLayout {
	public static String[] weekArray = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
	// index i is i o'clock, i.e. i * 60 minutes after midnight
	public static String[] timeArray = { "00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
			"06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00",
			"15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00",
			"24:00" };

	Spinner weekSpinner;
	Spinner startTimeSpinner;
	Spinner endTimeSpinner;
	boolean inited = false;

	public Layout_BusyTimeItem(Context context) {
		super(context);
	}

	public Layout_BusyTimeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initialize();
	}

	public void initialize() {
		if (inited == false) {
			inited = true;
			// rows repeat the same view ids, so the window must not save and restore them:
			// Layout_DiscoverBusyTime.restoreState gives each row its own values
			setSaveFromParentEnabled(false);
			Context context = this.getContext();
			weekSpinner = (Spinner) this.findViewById(R.id.weekSpinner);
			startTimeSpinner = (Spinner) this.findViewById(R.id.startTimeSpinner);
			endTimeSpinner = (Spinner) this.findViewById(R.id.endTimeSpinner);

			ArrayAdapter<String> weekAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, weekArray);
			weekAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			weekSpinner.setAdapter(weekAdapter);

			ArrayAdapter<String> timeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, timeArray);
			timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			startTimeSpinner.setAdapter(timeAdapter);
			endTimeSpinner.setAdapter(timeAdapter);

			Button btnRemoveItem = (Button) findViewById(R.id.btnRemoveItem);
			btnRemoveItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LinearLayout lv = (LinearLayout) getParent();
					lv.removeView(Layout_BusyTimeItem.this);
				}
			});
		}
	}

	/**
	 * Zero-based indexes into weekArray and timeArray.
	 */
	public void setIndexes(int week, int startTime, int endTime) {
		initialize();
		weekSpinner.setSelection(week);
		startTimeSpinner.setSelection(startTime);
		endTimeSpinner.setSelection(endTime);
	}

	/**
	 * Every child of lv must be a row. Gives "week|startMinute|endMinute" per row in child order,
	 * joined by commas, with the week counted from 1: Tuesday 9:00 to 18:00 is "2|540|1080". An
	 * empty layout gives "".
	 */
	public static String getBusyTimeString(LinearLayout lv) {
		StringBuilder sb = new StringBuilder();
		int c = lv.getChildCount();
		for (int i = 0; i < c; i++) {
			Layout_BusyTimeItem ti = (Layout_BusyTimeItem) lv.getChildAt(i);
			ti.initialize();
			if (sb.length() > 0)
				sb.append(",");
			sb.append(ti.weekSpinner.getSelectedItemPosition() + 1).append("|");
			sb.append(ti.startTimeSpinner.getSelectedItemPosition() * 60).append("|");
			sb.append(ti.endTimeSpinner.getSelectedItemPosition() * 60);
		}
		return sb.toString();
	}
}
