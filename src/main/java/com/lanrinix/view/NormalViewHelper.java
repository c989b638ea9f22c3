/*
 * Finds a title bar's left button, right button and title inside a view and exposes them.
 */
package com.lanrinix.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrinix.R;

public class NormalViewHelper
{
	Button btnLeft;
	Button btnRight;
	TextView  title;

	/**
	 * Only the two buttons are null-checked before resizing; a getter returns null for any id the
	 * view lacks.
	 */
	void init(View v)
	{
		btnLeft = (Button)v.findViewById(R.id.btnSearch);
		btnRight = (Button)v.findViewById(R.id.btnSetting);
		if (btnLeft != null)
			btnLeft.setTextSize(14);
		if (btnRight != null)
		btnRight.setTextSize(14);

		title = (TextView)v.findViewById(R.id.myTitle);
	}

	public Button getLeft()
	{
		return  btnLeft;
	}

	public Button getRight()
	{
		return  btnRight;
	}

	public TextView getTitle()
	{
		return title;
	}
}
