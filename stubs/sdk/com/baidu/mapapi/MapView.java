// Stand-in for the Baidu map SDK class com.baidu.mapapi.MapView.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import sdkstandin.MapViewBase;

/**
 * The shared stand-in map (sdkstandin.MapViewBase) with this SDK's points, overlays and
 * projection. It lays its children out at their LayoutParams positions; a tap goes to the
 * overlays, the top one first.
 */
public class MapView extends MapViewBase<GeoPoint, Overlay> {
	static final int MIN_ZOOM = 3, MAX_ZOOM = 18;
	MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs, MIN_ZOOM, MAX_ZOOM, GeoPoint::new);
	}

	@Override
	protected void drawOverlay(Overlay overlay, Canvas canvas) {
		overlay.draw(canvas, this, false);
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * This stub never shows traffic; in the Baidu SDK, setTraffic(true) turns on the live traffic
	 * layer.
	 */
	public void setTraffic(boolean on) {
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!dragging) {
				GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
				invalidate();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				x = lp.x;
				y = lp.y;
				int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				if (hg == Gravity.CENTER_HORIZONTAL) {
					x -= w / 2;
				} else if (hg == Gravity.RIGHT) {
					x -= w;
				}
				if (vg == Gravity.CENTER_VERTICAL) {
					y -= h / 2;
				} else if (vg == Gravity.BOTTOM) {
					y -= h;
				}
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/**
	 * A child placed with its alignment point (Gravity bits) at pixel x, y of the map view.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int x, y, alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
