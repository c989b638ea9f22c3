// Stand-in for the Baidu map SDK interface com.baidu.mapapi.Projection.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	GeoPoint fromPixels(int x, int y);

	Point toPixels(GeoPoint in, Point out);
}
