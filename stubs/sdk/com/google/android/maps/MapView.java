// Stand-in for the Google Maps SDK class com.google.android.maps.MapView.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import sdkstandin.MapViewBase;

/**
 * The shared stand-in map (sdkstandin.MapViewBase) with this SDK's points, overlays and
 * projection.
 */
public class MapView extends MapViewBase<GeoPoint, Overlay> {
	MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs, 1, 21, GeoPoint::new);
	}

	@Override
	protected void drawOverlay(Overlay overlay, Canvas canvas) {
		overlay.draw(canvas, this, false);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return this::pointAt;
	}
}
