/*
 * Holds a parking price form with capacity, several prices, a month price, a description and two
 * check boxes. editParkingData shows stored prices, kept in hundredths, as decimals by dividing by
 * 100.0, and getSubmitData turns them back into hundredths with getText2FloatInt. clearEdit
 * empties the form and hides the update button, which editParkingData shows again. saveState and
 * restoreState keep the month spinner position under "saved_monthprice_type" in DT_AppData. The
 * update button sends the submit-discovering command with "SubmitPrice" to the hosting activity,
 * which must be a LanrinixBase.
 */
package com.lanrinix.view.discover;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;
import com.lanrinix.view.Layout_MonthPrice;

public class Layout_DiscoverPrice extends LinearLayout {
	Activity act;
	public Layout_DiscoverPrice(Context context) {
		super(context);
	}
	/**
	 * Only this constructor inflates the layout and sets act, so the other methods depend on it.
	 */
	public Layout_DiscoverPrice(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity)context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_discovering_price, this);
		
		Layout_MonthPrice mp = (Layout_MonthPrice)findViewById(R.id.layoutMonthPrice);
		// The month price view exists only after inflation, so it is initialized here, before any
		// method below reads or sets it.
		mp.initialize();
		
		findViewById(R.id.updatePrice).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SUBMIT_DISCOVERING, "SubmitPrice", null);
			}});
	}
	/**
	 * Reads a decimal price and returns it in hundredths, rounded to the nearest one. For example,
	 * "12.5" becomes 1250 and "16.8" becomes 1680. Empty or unparsable text gives 0 instead of an
	 * error.
	 */
	int getText2FloatInt(int resId) {
		EditText txt = (EditText) findViewById(resId);
		int value = 0;
		try{
			// Rounding takes up float error, so a product such as 1998.9999 still gives 1999.
			value = Math.round(Float.parseFloat(txt.getText().toString()) * 100);
		}catch(Exception ee)
		{}
		return value;
	}
	/**
	 * Bad input is stored as 0, so an unreadable price cannot be told apart from a price of zero.
	 */
	public void getSubmitData(SubmitCompanyTask t) {
		int price1 = getText2FloatInt(R.id.editPrice1);
		int price2 = getText2FloatInt(R.id.editPrice2);
		int priceMore = getText2FloatInt(R.id.editPriceMore);
		int capacity = 0;
		EditText txt;
		txt = (EditText) findViewById(R.id.editCapacity);
		try{
			// parseInt rejects decimals, so a capacity of "12.5" is submitted as 0.
			capacity = Integer.parseInt(txt.getText().toString());
		}catch(Exception ee)
		{}
		
		EditText txt1;
		txt1 = (EditText) findViewById(R.id.editPriceDescription);
		String priceDescription = txt1.getText().toString();
		
		t.price1 = price1;
		t.price2 = price2;
		t.priceMore = priceMore;
		t.capacity = capacity;
		t.priceDescription = priceDescription;
		t.price12h = getText2FloatInt(R.id.editPrice12h);
		t.priceEveryTime = getText2FloatInt(R.id.editPriceEveryTime);
		
		CheckBox recommendCheck = (CheckBox)findViewById(R.id.checkRecommended);
		// Check boxes become 1 or 0; editParkingData treats any value above 0 as checked.
		t.recommend = recommendCheck.isChecked()? 1 : 0;
		
		CheckBox notAllowedCheck = (CheckBox)findViewById(R.id.checkNotAllowed);
		t.notAllowed = notAllowedCheck.isChecked()? 1 : 0;
		
		Layout_MonthPrice mp = (Layout_MonthPrice)findViewById(R.id.layoutMonthPrice);
		t.monthPrice = Layout_MonthPrice.getMonthPrice(mp);
	}
	
	public void clearEdit() {
		EditText txt;
		txt = (EditText) findViewById(R.id.editCapacity);
		txt.setText("");
		
		txt = (EditText) findViewById(R.id.editPrice1);
		txt.setText("");
		
		txt = (EditText) findViewById(R.id.editPriceMore);
		txt.setText("");
		
		txt = (EditText) findViewById(R.id.editPriceEveryTime);
		txt.setText("");
		
		txt = (EditText) findViewById(R.id.editPrice2);
		txt.setText("");
		
		txt = (EditText) findViewById(R.id.editPrice12h);
		txt.setText("");
		
		Layout_MonthPrice price = (Layout_MonthPrice) findViewById(R.id.layoutMonthPrice);
		// The month price text field is looked up inside the month price layout. Only its text is
		// cleared, and the spinner position stays as it is.
		txt = (EditText) price.findViewById(R.id.monthPrice);
		txt.setText("");
		
		CheckBox notAllowedCheck = (CheckBox)findViewById(R.id.checkNotAllowed);
		notAllowedCheck.setChecked(false);
		
		CheckBox recommendCheck = (CheckBox)findViewById(R.id.checkRecommended);
		recommendCheck.setChecked(false);
		
		txt = (EditText) findViewById(R.id.editPriceDescription);
		txt.setText("");
		// The button stays hidden until editParkingData shows it again.
		findViewById(R.id.updatePrice).setVisibility(View.GONE);
	}
	
	public void editParkingData(DT_ParkingData pd) {
		EditText txt;
		txt = (EditText) findViewById(R.id.editCapacity);
		txt.setText(String.valueOf(pd.getParking().getCapacity()));
		txt = (EditText) findViewById(R.id.editPrice1);
		// For example, a stored 1250 shows as "12.5" and reads back as 1250. A stored 1200 shows
		// as "12.0".
		txt.setText(String.valueOf(pd.getParking().getPrice1() / 100.0));
		
		txt = (EditText) findViewById(R.id.editPriceMore);
		txt.setText(String.valueOf(pd.getParking().getPriceMore() / 100.0));
		
		txt = (EditText) findViewById(R.id.editPriceEveryTime);
		txt.setText(String.valueOf(pd.getParking().getPriceEveryTime() / 100.0));
		
		txt = (EditText) findViewById(R.id.editPrice2);
		txt.setText(String.valueOf(pd.getParking().getPrice2() / 100.0));
		
		txt = (EditText) findViewById(R.id.editPrice12h);
		txt.setText(String.valueOf(pd.getParking().getPrice12h() / 100.0));
		
		Layout_MonthPrice mp = (Layout_MonthPrice)findViewById(R.id.layoutMonthPrice);
		// The highest nonzero slot wins. With monthPrice3 = 0 and monthPrice2 = 30000, the spinner
		// gets index 1 and 30000. When neither is positive, index 0 is used with monthPrice1, even
		// if that is 0.
		if (pd.getParking().getMonthPrice3() > 0) {
			mp.setMonthPrice(2, pd.getParking().getMonthPrice3());
		} else if (pd.getParking().getMonthPrice2() > 0) {
			mp.setMonthPrice(1, pd.getParking().getMonthPrice2());
		} else {
			mp.setMonthPrice(0, pd.getParking().getMonthPrice1());
		}
		
		CheckBox ck = (CheckBox) findViewById(R.id.checkNotAllowed);
		// Any positive value checks the box, and zero or a negative value unchecks it.
		if (pd.getParking().getNotAllowed() > 0) {
			ck.setChecked(true);
		} else {
			ck.setChecked(false);
		}
		ck = (CheckBox) findViewById(R.id.checkRecommended);
		if (pd.getParking().getRecommend() > 0) {
			ck.setChecked(true);
		} else {
			ck.setChecked(false);
		}
		txt = (EditText) findViewById(R.id.editPriceDescription);
		txt.setText(pd.getParking().getPriceDescription());
		
		findViewById(R.id.updatePrice).setVisibility(View.VISIBLE);
	}
	public void restoreState() {
		// The stored long is cast to int and used as the spinner position, so it must be one of
		// the spinner's positions.
		int idx = (int) new DT_AppData(act).getLong("saved_monthprice_type");
		Layout_MonthPrice mp = (Layout_MonthPrice) findViewById(R.id.layoutMonthPrice);
		mp.monthSpinner.setSelection(idx, true);
	}
	public void saveState() {
		Layout_MonthPrice mp = (Layout_MonthPrice) findViewById(R.id.layoutMonthPrice);
		// The position written here is the one restoreState reads back under the same key.
		int idx = mp.monthSpinner.getSelectedItemPosition();
		DT_AppData d = new DT_AppData(act);
		d.setLong("saved_monthprice_type", idx);
	}
}
