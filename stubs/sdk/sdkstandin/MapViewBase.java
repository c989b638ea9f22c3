// Shared code of the map SDK stand-ins: the map each SDK's MapView extends.
package sdkstandin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * A map of a centre and a zoom: pixels map linearly to microdegrees around the centre, at a
 * fixed number of microdegrees per pixel for each zoom. Draws its overlays in order; dragging
 * pans the map. An SDK's MapView gives its zoom range, its points (P) and how one of its
 * overlays (O) draws.
 */
public abstract class MapViewBase<P extends PointE6, O> extends ViewGroup {
	final int minZoom, maxZoom;
	final BiFunction<Integer, Integer, P> points;
	protected P center;
	int zoom = 12;
	protected final List<O> overlays = new ArrayList<O>();
	float downX, downY, lastX, lastY;
	protected boolean dragging;

	protected MapViewBase(Context context, AttributeSet attrs, int minZoom, int maxZoom,
			BiFunction<Integer, Integer, P> points) {
		super(context, attrs);
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.points = points;
		center = points.apply(0, 0);
	}

	/** Microdegrees per pixel at a zoom. */
	public static double scale(int zoom) {
		return 360e6 / 256 / Math.pow(2, zoom);
	}

	public List<O> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	/** The point at a pixel. */
	protected P pointAt(int x, int y) {
		double s = scale(zoom);
		return points.apply(
				(int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2) * s),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2) * s));
	}

	/** The pixel of a point, in out (or a new Point when out is null). */
	protected Point pixelOf(P in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = scale(zoom);
		out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) / s);
		out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) / s);
		return out;
	}

	/** Draws one overlay as the SDK's overlay draws itself. */
	protected abstract void drawOverlay(O overlay, Canvas canvas);

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (int i = 0; i < overlays.size(); i++) {
			drawOverlay(overlays.get(i), canvas);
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
				center = points.apply(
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
