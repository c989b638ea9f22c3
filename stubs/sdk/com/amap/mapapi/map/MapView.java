// Stand-in for the AMap SDK class com.amap.mapapi.map.MapView.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;

import com.amap.mapapi.core.GeoPoint;

import sdkstandin.MapViewBase;

/**
 * The shared stand-in map (sdkstandin.MapViewBase) with this SDK's points, overlays and
 * projection.
 */
public class MapView extends MapViewBase<GeoPoint, Overlay> {
	MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs, 3, 18, GeoPoint::new);
	}

	@Override
	protected void drawOverlay(Overlay overlay, Canvas canvas) {
		// Only one pass, with shadow false; the SDK, like Google's, draws each overlay twice,
		// shadow true first.
		overlay.draw(canvas, this, false);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public GeoPoint fromPixels(int x, int y) {
				return pointAt(x, y);
			}

			@Override
			public Point toPixels(GeoPoint in, Point out) {
				return pixelOf(in, out);
			}
		};
	}
}
