// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKRoute.
package com.baidu.mapapi;

import java.util.List;

/**
 * The points of one route, in order.
 */
public class MKRoute {
	List<GeoPoint> points;

	MKRoute(List<GeoPoint> points) {
		this.points = points;
	}
}
