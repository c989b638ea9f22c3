/*
 * Monthly price row pairing a spinner of three period types with a price field. initialize finds
 * the views and fills the spinner on attach or from setMonthPrice, and the inited flag keeps that
 * from running twice. Prices go in and out as integer cents: setMonthPrice fills the row, and the
 * static getMonthPrice reads it back into a three-slot array.
 */
package com.lanrinix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lanrinix.R;

public class Layout_MonthPrice extends LinearLayout {
	/**
	 * An entry's index is both the type passed to setMonthPrice and the slot filled in
	 * getMonthPrice's result.
	 */
	public static String[] monthArray = { "全天", "日间", "夜间" };

	public Spinner monthSpinner;
	private ArrayAdapter<String> monthAdapter;
	EditText monthPrice;
	boolean inited = false;

	public Layout_MonthPrice(Context context) {
		super(context);
	}

	public Layout_MonthPrice(Context context, AttributeSet attrs) {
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
			monthSpinner = (Spinner) this.findViewById(R.id.monthSpinner);
			monthPrice = (EditText) this.findViewById(R.id.monthPrice);

			Context context = this.getContext();

			monthAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, monthArray);
			monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			monthSpinner.setAdapter(monthAdapter);

			monthSpinner.setOnItemSelectedListener(new MonthSpinnerSelectedListener());
		}
	}

	/**
	 * Looks the views up itself, so it also works before the view is attached. Selects the entry of
	 * the given type. The price is in cents, so 1250 shows as "12.5".
	 */
	public void setMonthPrice(int type, int price) {
		monthSpinner = (Spinner) this.findViewById(R.id.monthSpinner);
		monthPrice = (EditText) this.findViewById(R.id.monthPrice);

		initialize();
		monthSpinner.setSelection(type);
		// price is stored in cents
		monthPrice.setText(String.valueOf((double) price / 100));

	}

	/**
	 * One slot per type, and only the selected slot is filled: type 1 with the text "12.5" gives
	 * {0, 1250, 0}. Text that fails to parse leaves the value at 0. The row must already be
	 * initialized, because monthSpinner is read directly.
	 */
	public static int[] getMonthPrice(Layout_MonthPrice lv) {

		int[] p = new int[3];
		int monthType = lv.monthSpinner.getSelectedItemPosition();
		int pv = 0;
		try {
			pv = Math.round(Float.parseFloat(lv.monthPrice.getText().toString()) * 100);
		} catch (Exception e) {
		}
		p[monthType] = pv;

		return p;
	}

	class MonthSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	class TimeSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

}
