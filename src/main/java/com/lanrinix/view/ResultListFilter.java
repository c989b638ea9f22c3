/*
 * Holds three ButtonSpinners for distance, sort order and business area, and turns their
 * selections into a filter string for a result search. initialize fills the spinners and must run
 * before getFilter or restoreState, which read the area names it stores. The selected positions
 * can be saved to and restored from the app's properties under filter_state.
 */
package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lanrinix.R;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.spinner.ButtonSpinner;

public class ResultListFilter extends LinearLayout {

	/**
	 * Labels and values are parallel arrays: position i of distanceArray maps to
	 * distanceFilter[i].
	 */
	public static String[] distanceArray = new String[] { "附近500米", "附近1000米",
			"附近3000米" };
	public static String[] distanceFilter = new String[] { "500", "1000", "3000" };

	public static String[] sortArray = new String[] { "按价格", "按距离", "按封顶价" };
	/**
	 * Sort codes do not follow positions: position 0 sends 1, position 1 sends 0, and position 2
	 * sends 2.
	 */
	public static String[] sortFilter = new String[] {"1", "0", "2" };

	private String[] areaArray;

	Activity act;
	
	public ResultListFilter(Context context) {
		super(context);

	}
	
	private ButtonSpinner nearbyDistance;
	private ButtonSpinner sortMethod;
	private ButtonSpinner searchByArea;

	public ButtonSpinner getDistanceSpinner()
	{
		return nearbyDistance;
	}
	
	public ResultListFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity)context;
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.result_list_filter, this);

		nearbyDistance = (ButtonSpinner)this.findViewById(R.id.nearby_distance);
		sortMethod = (ButtonSpinner)this.findViewById(R.id.sort_method);
		searchByArea = (ButtonSpinner)this.findViewById(R.id.search_by_area);		
	}

	public int getSortMethod()
	{
		// A negative position is treated as 0, so the result falls back to code 1.
		int i = sortMethod.getSelectedPosition();
		if (i < 0)
			i = 0;
		return Integer.parseInt(sortFilter[i]);
	}

	public void initialize(String[] areaNames)
	{
		areaArray = areaNames;


		nearbyDistance.setPrompt("选择距离");
		nearbyDistance.setItems(distanceArray);
		
		sortMethod.setPrompt("选择排序方式");
		sortMethod.setItems(sortArray);
		
		
		searchByArea.setPrompt("选择商圈");
		searchByArea.setItems(areaNames);

		nearbyDistance.setButtonName("distance");

		nearbyDistance.setSelectedItem(0);
		sortMethod.setSelectedItem(0);
		searchByArea.setSelectedItem(0);
	}

	/**
	 * With every spinner at position 0 this gives "dist:500|sort:1"; a chosen area adds
	 * "|area:" and its name.
	 */
	public String getFilter()
	{
		StringBuffer filter = new StringBuffer();

		int i  = nearbyDistance.getSelectedPosition();
		if (i < 0)
			i = 0;
		// For example, position 2 appends dist:3000.
		filter.append("dist:").append(distanceFilter[i]);

		i = sortMethod.getSelectedPosition();
		if (i < 0)
			i = 0;
		filter.append("|").append("sort:").append(sortFilter[i]);

		// position 0 is "全部", every area
		i = searchByArea.getSelectedPosition();
		if (i > 0)
			filter.append("|").append("area:").append(areaArray[i]);

		return filter.toString();

	}

	public void restoreState()
	{
		// state is stored as "distance,sort,area" positions
		String state = new DT_AppData(act).getPropertyValue("filter_state");
		// The shortest saved form, such as 0,0,0, is five characters long, so any value of three
		// characters or fewer is ignored.
		if (state == null || state.length() <= 3)
			return;
		String[] positions = state.split(",");
		nearbyDistance.setSelectedItem(Integer.parseInt(positions[0]));
		sortMethod.setSelectedItem(Integer.parseInt(positions[1]));

		int t = Integer.parseInt(positions[2]);
		// A saved area position beyond the current area list falls back to 0; for example, a saved
		// 7 with five areas becomes 0.
		if (t >= areaArray.length)
			t = 0;
		searchByArea.setSelectedItem(t);

	}

	public void saveState()
	{
		DT_AppData d = new DT_AppData(act);
		// Stored as positions, such as 1,0,3, in the order restoreState reads them.
		String filterState = nearbyDistance.getSelectedPosition() + "," + sortMethod.getSelectedPosition() + ","
		+ searchByArea.getSelectedPosition();
		d.setPropertyValue("filter_state",filterState);
	}
}
