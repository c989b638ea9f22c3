// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKPlanNode.
package com.baidu.mapapi;

/**
 * A start or end of a route search.
 */
public class MKPlanNode {
	public GeoPoint pt;
}
