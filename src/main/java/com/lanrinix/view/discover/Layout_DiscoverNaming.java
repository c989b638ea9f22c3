/*
 * Inflates a company name and telephone form into this layout. The form can be filled from parking
 * data, cleared, or copied into a submit task. Pressing the update button asks the hosting
 * activity to run the submit-discovering command with "SubmitName", which reads the fields back
 * through getSubmitData. The update button is shown by editParkingData and hidden by clearEdit.
 */
package com.lanrinix.view.discover;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_ParkingData;

@SuppressLint("ParserError")
public class Layout_DiscoverNaming extends LinearLayout {
	Activity act;
	EditText editName;
	/**
	 * This constructor neither inflates the layout nor sets act and editName, so every other
	 * method needs the AttributeSet constructor, which Android calls when inflating from XML.
	 */
	public Layout_DiscoverNaming(Context context) {
		super(context);
	}
	public Layout_DiscoverNaming(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity that is also a LanrinixBase, because the click
		// handler casts act to LanrinixBase.
		act = (Activity)context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.view_discovering_nameing, this);
		editName = (EditText)findViewById(R.id.editName);
		Button btn = (Button)findViewById(R.id.updateName);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SUBMIT_DISCOVERING, "SubmitName", null);
			}});
	}
	/**
	 * pd.getCompany() must be non-null; the update button is made visible so the loaded entry can
	 * be resubmitted.
	 */
	public void editParkingData(DT_ParkingData pd) {
		editName.setText(pd.getCompany().getName());
		
		EditText txt = (EditText) findViewById(R.id.phoneNumber);
		txt.setText(pd.getCompany().getTelephone());
		Button btn = (Button)findViewById(R.id.updateName);
		btn.setVisibility(View.VISIBLE);
		
	}
	public void clearEdit() {
		editName.setText("");
		EditText txt = (EditText) findViewById(R.id.phoneNumber);
		txt.setText("");
		findViewById(R.id.updateName).setVisibility(View.GONE);
	}
	/**
	 * Text is copied as typed, so an empty field gives an empty string; t.companyInfo must already
	 * exist.
	 */
	public void getSubmitData(SubmitCompanyTask t) {
		t.companyInfo.setName(editName.getText().toString());
		EditText txt = (EditText) findViewById(R.id.phoneNumber);
		t.companyInfo.setTelephone(txt.getText().toString());
	}
}
