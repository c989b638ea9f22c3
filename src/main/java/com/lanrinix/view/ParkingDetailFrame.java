/*
 * Wires a parking detail screen's title bar to the route map activity. The left button asks the
 * activity to show the list view, and the right button asks it to show the company on the map. The
 * title view is handed to the embedded ParkingDetailView.
 */
package com.lanrinix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrinix.Act_RouteMap;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;

public class ParkingDetailFrame extends RelativeLayout {

	Act_RouteMap act;

	public ParkingDetailFrame(Context context) {
		super(context);
	}

	public ParkingDetailFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParkingDetailFrame(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Act_RouteMap act) {

		this.act = act;

		NormalViewHelper n = new NormalViewHelper();
		n.init(this);
		// The frame must contain btnSearch and btnSetting, because getLeft and getRight are used
		// without checks.
		n.getLeft().setBackgroundResource(
				R.drawable.btn_title_normal_back);

		n.getLeft().setText("返回列表");
		n.getLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ParkingDetailFrame.this.act.doCommand(
						LanrinixConstants.CMD_SHOW_VIEW, "ViewList");
			}
		});

		n.getRight().setText("地图");
		n.getRight().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ParkingDetailFrame.this.act
						.doCommand(LanrinixConstants.CMD_SHOW_COMPANYINMAP);
			}
		});


		ParkingDetailView pdv = (ParkingDetailView) this
				.findViewById(R.id.layout_parking_detail);
		// ParkingDetailView.refreshData writes its heading into this title, so this call must come
		// before any refresh.
		pdv.setTitle(n.title);
	}
}
