// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKDrivingRouteResult.
package com.baidu.mapapi;

import java.util.List;

/**
 * The plans a driving search found.
 */
public class MKDrivingRouteResult {
	List<MKRoutePlan> plans;

	MKDrivingRouteResult(List<MKRoutePlan> plans) {
		this.plans = plans;
	}

	public MKRoutePlan getPlan(int index) {
		return index < plans.size() ? plans.get(index) : null;
	}
}
