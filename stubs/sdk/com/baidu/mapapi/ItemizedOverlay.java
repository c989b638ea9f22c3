// Stand-in for the Baidu map SDK class com.baidu.mapapi.ItemizedOverlay.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a marker at each item's point (marker bounds are relative to the point). populate()
 * takes the items from createItem(i) for i below size(); a tap on a marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	Drawable defaultMarker;
	List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds so the marker's bottom centre sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(),
				marker.getIntrinsicWidth() - marker.getIntrinsicWidth() / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		List<Item> built = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			built.add(createItem(i));
		}
		items = built;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public void setFocus(Item item) {
	}

	Drawable markerOf(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection pj = mapView.getProjection();
		for (Item item : items) {
			Point p = pj.toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			markerOf(item).draw(canvas);
			canvas.restore();
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection pj = mapView.getProjection();
		Point tap = pj.toPixels(point, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = pj.toPixels(items.get(i).getPoint(), null);
			Rect r = new Rect(markerOf(items.get(i)).getBounds());
			r.offset(p.x, p.y);
			if (r.contains(tap.x, tap.y)) {
				setFocus(items.get(i));
				return onTap(i);
			}
		}
		return false;
	}
}
