/*
 * A button that works as a spinner: a click opens a SelectDialog listing the items. Choosing one
 * updates the button text, an optional attached button and the selected index, then reports the
 * choice to the owning activity. setItems also selects index 0. Only the two-argument constructor
 * installs the click listener and stores the activity, and onItemSelected relies on both.
 */
package com.lanrinix.view.spinner;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.activity.LanrinixBase;

public class ButtonSpinner extends Button {
	String prompt;
	String items[];
	int selectedPosition = -1;
	SelectDialog dialog;
	Activity act;
	Button attached;
	String buttonName = "";
	OnClickListener li;

	/**
	 * Leaves act and li unset, so clicks open nothing and getOnClickListener returns null.
	 */
	public ButtonSpinner(Context context) {
		super(context);
	}
	
	public ButtonSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, or this cast throws ClassCastException.
		act = (Activity)context;
		li = new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectDialog.Builder customBuilder = new
				SelectDialog.Builder(act);
				customBuilder.setTitle(prompt)
					.setMessage("Custom body")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setPositiveButton("Confirm",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				// A new dialog is built on every click and given the current items and this
				// spinner.
				dialog = customBuilder.create();
				dialog.setArray(items);
				dialog.setButton(ButtonSpinner.this);
				dialog.show();
			}
		};
		
		this.setOnClickListener(li);
	}

	public void setItems(String[] items) {
		this.items = items;
		// A null or empty array changes neither the text nor selectedPosition.
		if (items != null && items.length > 0) {
			setText(this.items[0]);
			selectedPosition = 0;
		}
	}
	
	public void setButtonName(String btnName) {
		this.buttonName = btnName;
	}

	public String getButtonName() {
		return this.buttonName;
	}
	
	public View.OnClickListener getOnClickListener() {
		return li;
	}
	
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedItem(int position) {
		// Out-of-range positions are ignored: with three items, position 3 leaves the selection as
		// it was.
		if ((position >= 0) &&
				(position < getItemCount())) {
			selectedPosition = position;
			if (position >= 0)
				this.setText(items[position]);
		}
	}
	
	public int getItemCount() {
		return items == null ? 0 : items.length;
	}
	
	/**
	 * index must lie in 0..getItemCount()-1, because the attached button reads items[index]
	 * directly. The owning activity must be a LanrinixBase.
	 */
	public void onItemSelected(int index) {
		this.setSelectedItem(index);
		if (attached != null)
			attached.setText(items[index]);
		((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SPINNER_ITEM_SELECTED,
				this.getButtonName(), this.selectedPosition);
	}
	
	public void setButton(Button button) {
		this.attached = button;
	}
}
