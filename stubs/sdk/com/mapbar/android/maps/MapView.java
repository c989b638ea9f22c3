// Stand-in for the Mapbar SDK class com.mapbar.android.maps.MapView.
package com.mapbar.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map of a centre and a zoom: pixels map linearly to microdegrees around the centre, at a
 * fixed number of microdegrees per pixel for each zoom. Draws its overlays in order; dragging
 * pans the map.
 */
public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3, MAX_ZOOM = 18;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 12;
	List<Overlay> overlays = new ArrayList<Overlay>();
	MapController controller = new MapController(this);
	float downX, downY, lastX, lastY;
	boolean dragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Microdegrees per pixel at a zoom. */
	static double scale(int zoom) {
		return 360e6 / 256 / Math.pow(2, zoom);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public GeoPoint fromPixels(int x, int y) {
				double s = scale(zoom);
				return new GeoPoint(
						(int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) * s),
						(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) * s));
			}
		};
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (int i = 0; i < overlays.size(); i++) {
			overlays.get(i).draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				dragging = true;
			}
			if (dragging) {
				double s = scale(zoom);
				center = new GeoPoint(
						(int) Math.round(center.getLatitudeE6() + (event.getY() - lastY) * s),
						(int) Math.round(center.getLongitudeE6() - (event.getX() - lastX) * s));
				lastX = event.getX();
				lastY = event.getY();
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
