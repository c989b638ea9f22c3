package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;

public class LocationSelector extends RelativeLayout
{
	Activity act;

	public LocationSelector(Context context)
	{
		super(context);

	}

	public LocationSelector(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	/**
	 * Call after the layout holding btnSelectLocation is inflated. The click casts act to
	 * LanrinixBase and throws if it is another Activity.
	 */
	public void initialize(Activity context)
	{
		act = context;

		ImageButton ib = (ImageButton)this.findViewById(R.id.btnSelectLocation);

		ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SELECT_POSITION, null, null);
			}
		});
	}
}
