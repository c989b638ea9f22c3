// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKSearch.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers a driving search, as the SDK does, later on the main thread: one plan with one route
 * running straight from the start node to the end node.
 */
public class MKSearch {
	MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void setDrivingPolicy(int policy) {
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(start.pt);
		points.add(end.pt);
		final MKDrivingRouteResult result = new MKDrivingRouteResult(
				Collections.singletonList(new MKRoutePlan(
						Collections.singletonList(new MKRoute(points)))));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result, 0);
			}
		});
	}
}
