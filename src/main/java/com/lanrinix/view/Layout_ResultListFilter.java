/*
 * Filter bar with three ButtonSpinners for distance, sort order and area. The constructor only
 * inflates the layout and finds them. initialize supplies their items and keeps the area list,
 * which getFilter needs to turn an area position back into a name. getFilter encodes the three
 * positions as pipe-separated key:value pairs, taking each value from the parallel filter arrays.
 */
package com.lanrinix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.lanrinix.R;
import com.lanrinix.view.spinner.ButtonSpinner;

public class Layout_ResultListFilter extends LinearLayout {
	public static String[] distanceArray = { "附近100米", "附近200米", "附近500米", "附近1000米", "附近1200米" };

	/**
	 * Parallel to distanceArray: the value at a spinner position is what getFilter emits, so
	 * position 2 gives "dist:500".
	 */
	public static String[] distanceFilter = { "100", "200", "500", "1000", "1200" };

	public static String[] sortArray = { "默认排序", "按距离排序", "按价格排序", "按有无停车位排序" };
	public static String[] sortFilter = { "0", "1", "2", "3", "4" };
	private ButtonSpinner nearbyDistance;
	private ButtonSpinner sortMethod;
	private ButtonSpinner searchByArea;

	private ArrayAdapter<String> distanceAdapter;
	private ArrayAdapter<String> sortAdapter;
	private ArrayAdapter<String> searchAdapter;

	Activity act;

	private String[] areaArray;

	public Layout_ResultListFilter(Context context) {
		super(context);
	}

	public Layout_ResultListFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		act = (Activity) context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.result_list_filter, this);
		nearbyDistance = (ButtonSpinner) this.findViewById(R.id.nearby_distance);
		sortMethod = (ButtonSpinner) this.findViewById(R.id.sort_method);
		searchByArea = (ButtonSpinner) this.findViewById(R.id.search_by_area);

	}

	public void initialize(String[] areas) {
		this.getContext();
		areaArray = areas;
		
		nearbyDistance.setPrompt("选择距离");
		nearbyDistance.setItems(distanceArray);
		
		sortMethod.setPrompt("选择排序方式");
		sortMethod.setItems(sortArray);
		
		
		searchByArea.setPrompt("选择商圈");
		searchByArea.setItems(areas);
		
	}

	// builds a filter string like "dist:100|sort:0" from the spinners' positions
	public String getFilter() {

		String s = null;
		StringBuffer filter = new StringBuffer();
		// An unselected spinner counts as position 0, so before initialize the result is
		// "dist:100|sort:0". Area position 0 ("所有商圈") adds no area part.
		int i = Math.max(nearbyDistance.getSelectedPosition(), 0);
		if (i >= 0) {
			filter.append("dist:").append(distanceFilter[i]);
			i = Math.max(sortMethod.getSelectedPosition(), 0);
			if (i >= 0) {
				filter.append("|").append("sort:").append(sortFilter[i]);
				i = searchByArea.getSelectedPosition();
				if (i > 0) {
					// areaArray is the array given to initialize, so a positive area position
					// needs initialize to have run. Position 3, for example, appends "|area:"
					// followed by areas[3].
					filter.append("|").append("area:").append(areaArray[i]);
				}

				s = filter.toString();
			}
		}
		return s;
	}

	class FilterSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			act.runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}
}
