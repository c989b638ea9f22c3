// Stand-in for the AMap SDK class com.amap.mapapi.map.MyLocationOverlay.
package com.amap.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

import com.amap.mapapi.core.GeoPoint;

/**
 * Follows the platform LocationManager's gps and network fixes and draws a dot at the latest.
 */
public class MyLocationOverlay extends Overlay {
	MapView mapView;
	Location last;
	Paint paint = new Paint();

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		paint.setColor(Color.BLUE);
		paint.setAntiAlias(true);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		android.location.LocationListener relay = location -> {
			last = location;
			this.mapView.invalidate();
		};
		// This stub requests fixes as soon as the overlay is built; the SDK's overlay, like
		// Google's, follows location only after enableMyLocation().
		for (String p : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (lm.getAllProviders().contains(p)) {
				lm.requestLocationUpdates(p, 1000, 0, relay);
			}
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (last != null) {
			Point p = mapView.getProjection().toPixels(new GeoPoint(
					(int) (last.getLatitude() * 1E6), (int) (last.getLongitude() * 1E6)), null);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
