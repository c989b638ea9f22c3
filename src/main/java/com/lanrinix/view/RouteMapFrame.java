/*
 * Title bar of the route-map screen. On attach it hides the left button and makes the right one
 * flip the hosting Act_RouteMap forward. selectLocation relabels both buttons for confirming a
 * location, and the right button still flips forward. Every click path casts getContext() to
 * Act_RouteMap.
 */
package com.lanrinix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrinix.Act_RouteMap;
import com.lanrinix.R;

public class RouteMapFrame extends RelativeLayout {

	public RouteMapFrame(Context context) {
		super(context);
	}

	public RouteMapFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RouteMapFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// init runs on every attach, so detaching and reattaching the frame resets whatever
		// selectLocation changed.
		init();
	}
	void init() {
		NormalViewHelper n = new NormalViewHelper();
		n.init(this);
		n.getLeft().setVisibility(View.GONE);
		n.getRight().setText("附近停车场");
		n.getRight().setBackgroundResource(R.drawable.btn_title_normal_forward);
		n.getRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Act_RouteMap act = (Act_RouteMap) getContext();
				act.flipNext();
			}
		});
		
		n.title.setText("最佳推荐");
	}

	public void selectLocation() {
		// Each call builds its own helper over this frame, so the changes apply to whichever title
		// buttons the view tree holds at call time.
		NormalViewHelper n = new NormalViewHelper();
		n.init(this);
		n.getLeft().setBackgroundResource(R.drawable.btn_title_normal_back);
		n.getLeft().setVisibility(View.VISIBLE);
		n.getLeft().setText("返回");
		n.getLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		n.getRight().setText("确认位置");
		n.getRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Act_RouteMap act = (Act_RouteMap) getContext();
				act.flipNext();
			}
		});
	}
}
