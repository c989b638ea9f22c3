/*
 * Title bar of the result-list screen. Each time the frame is attached to a window, it wires a
 * left button that flips the hosting Act_RouteMap back and a right button that asks it to show the
 * list map. It also fills and reads the area filter shown below the title. Both click handlers
 * cast getContext() to Act_RouteMap, so the frame must be hosted by that activity.
 */
package com.lanrinix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanrinix.Act_RouteMap;
import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;

import java.util.List;

public class ResultListFrame extends RelativeLayout {

	public ResultListFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ResultListFrame(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public ResultListFrame(Context context) {
		super(context);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// init runs on every attach, so the labels and listeners are set again each time the frame
		// is attached, and the inflated children exist by then.
		init();
	}

	void init() {
		NormalViewHelper n = new NormalViewHelper();
		n.init(this);

		n.getLeft().setText("最佳推荐");
		n.getLeft().setBackgroundResource(R.drawable.btn_title_normal_back);
		n.getLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Act_RouteMap act = (Act_RouteMap) getContext();
				act.flipPrevious();
			}
		});

		n.getRight().setText("地 图");
		n.getRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Act_RouteMap act = (Act_RouteMap) getContext();
				// command 150: show the map
				act.doCommand(LanrinixConstants.CMD_SHOW_LIST_MAP);
			}
		});
	}

	/**
	 * Inserts the catch-all entry at index 0 of the caller's own list before passing it on, so
	 * ["A","B"] yields three choices and the caller's list stays changed; passing the same list
	 * twice adds the entry twice.
	 */
	public void resetFilter(List<String> areaList) {
		Layout_ResultListFilter filter = (Layout_ResultListFilter) findViewById(R.id.result_list_filter);
		areaList.add(0, "所有商圈");
		filter.initialize(areaList.toArray(new String[0]));
	}

	public String getFilterString() {
		Layout_ResultListFilter filter = (Layout_ResultListFilter) findViewById(R.id.result_list_filter);
		return filter.getFilter();
	}

}
