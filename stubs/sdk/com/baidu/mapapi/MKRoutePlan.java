// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKRoutePlan.
package com.baidu.mapapi;

import java.util.List;

/**
 * One plan of a route search: its routes.
 */
public class MKRoutePlan {
	List<MKRoute> routes;

	MKRoutePlan(List<MKRoute> routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return index < routes.size() ? routes.get(index) : null;
	}
}
