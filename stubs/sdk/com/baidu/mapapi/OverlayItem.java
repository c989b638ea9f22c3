// Stand-in for the Baidu map SDK class com.baidu.mapapi.OverlayItem.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

/**
 * A marked point with a title and a snippet; its own marker, when set, replaces the overlay's.
 */
public class OverlayItem {
	GeoPoint point;
	String title;
	String snippet;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
