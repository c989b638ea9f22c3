// Stand-in for the Baidu map SDK class com.baidu.mapapi.RouteOverlay.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Draws its route as a line through the route's points.
 */
public class RouteOverlay extends Overlay {
	MKRoute route;
	Paint paint = new Paint();

	public RouteOverlay(Activity activity, MapView mapView) {
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(6);
		paint.setAntiAlias(true);
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (route == null) {
			return;
		}
		Projection pj = mapView.getProjection();
		Point from = null;
		for (GeoPoint g : route.points) {
			Point to = pj.toPixels(g, null);
			if (from != null) {
				canvas.drawLine(from.x, from.y, to.x, to.y, paint);
			}
			from = to;
		}
	}
}
