/*
 * Hosts the DiscoveringView form and remembers which company it is editing. showData fills the
 * form from an existing record. setDiscovering clears it for a new entry. getSubmitData stamps the
 * id, or 0 for a new entry, on the task before the form adds its fields. init must be called
 * first, since it locates the inner view by id in the activity.
 */
package com.lanrinix.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lanrinix.R;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;
import com.lanrinix.view.listener.OnAcquireImageListener;
import com.dallevio.data.ILocation;

@SuppressLint("ParserError")
public class DiscoveringFrame extends RelativeLayout {

	DiscoveringView view;
	Activity act;

	public DiscoveringFrame(Context context) {
		super(context);
	}

	public DiscoveringFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DiscoveringFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void init(Activity activity) {
		this.act = activity;
		// Looked up in the activity's layout, not among this frame's children.
		view = (DiscoveringView) act.findViewById(R.id.layout_discovering);
	}
	
	/**
	 * Stays 0 until showData is called. setDiscovering starts a new submission and sets it back
	 * to 0.
	 */
	private long editingId;

	public void showData(DT_ParkingData pd) {
		this.editingId = pd.getCompany().getId();
		view.editParkingData(pd);
	}
	
	public void setDiscovering() {
		new DT_AppData(act);
		this.editingId = 0;
		view.clearEdit();
	}

	/**
	 * The id is set before the form adds its fields, so the task always carries the current edit
	 * target.
	 */
	public void getSubmitData(SubmitCompanyTask s, String taskName) {
		s.setId(editingId);
		view.getSubmitData(s, taskName);
	}

	public void selectImage() {
		view.selectImage();
	}

	public void updateSelectPosition(ILocation loc) {
		view.updateSelectPosition(loc);
	}

	public void updateCurrentPosition() {
		view.updateCurrentPosition();
	}

	public void restoreState() {		
		view.restoreState();
		
		// The image listener singleton is restored after the form, matching the order saveState
		// uses.
		OnAcquireImageListener.getInstance().restoreState();
	}
	
	public void saveState() {
		view.saveState();
		OnAcquireImageListener.getInstance().saveState();
	}

}
