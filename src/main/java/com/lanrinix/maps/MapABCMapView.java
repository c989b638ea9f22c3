/*
 * Drives an AMap map view and also serves as a location source. initActivity must run first, since
 * it looks up the map view, its controller and the location proxy that the other methods use.
 * requestLocationUpdates registers one platform listener with both the gps and network providers
 * and forwards each fix to the single stored LocationListener.
 */
package com.lanrinix.maps;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.location.LocationManagerProxy;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.MyLocationOverlay;
import com.lanrinix.R;
import com.dallevio.data.IDPoint;

/**
 * Map view and location source built on the AMap API, used through the LanriNixMapView and
 * LocationManager interfaces.
 */
public class MapABCMapView implements LanriNixMapView, LocationManager {

	MapView mMapView;
	MapController mMapController;
	MapActivity act;
	LocationManagerProxy mLocationManager;
	MyLocationOverlay mLocationOverlay;
	
	public MapABCMapView() {
		
	}
	
	@Override
	public void initActivity(Activity act, int resId) {
		// The activity passed in must be a MapActivity, or this cast throws ClassCastException.
		this.act = (MapActivity)act;
		mMapView = (MapView)act.findViewById(R.id.route_MapView);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		// GeoPoint takes millionths of a degree, so the map opens centered on latitude 39.915,
		// longitude 116.404 at zoom 16.
		GeoPoint point = new GeoPoint(39915000, 116404000);
		mMapController.setCenter(point);
		mMapController.setZoom(16);
		mLocationManager = LocationManagerProxy.getInstance(act);
	}

	@Override
	public boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void start() {
		
	}

	@Override
	public void stop() {
		
	}
	
	LocationListener locationListener = null;
	android.location.LocationListener providerListener;
	@Override
	public void getGeoAddress(Location l, LocationListener addressListener) {
		
	}

	@Override
	public void removeUpdates(LocationListener l) {
		// Without an earlier requestLocationUpdates there is no provider listener, so this does
		// nothing.
		if (providerListener != null)
			mLocationManager.removeUpdates(providerListener);
	}
	@Override
	public void requestLocationUpdates(LocationListener listener) {
		locationListener = listener;
		final long minTime = 1000;
		final float minDistance = 50;

		providerListener = new android.location.LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				
			}

			@Override
			public void onProviderEnabled(String provider) {
				
			}

			@Override
			public void onProviderDisabled(String provider) {
				
			}

			@Override
			public void onLocationChanged(Location location) {
				locationListener.onLocationChanged(location);
			}
			
		};
		// Updates come at most once a second and after at least 50 metres of movement; the same
		// listener serves both providers, so gps and network fixes arrive interleaved.
		mLocationManager.requestLocationUpdates(
				"gps",
				minTime, minDistance, providerListener);
		mLocationManager.requestLocationUpdates(
				"network",
				minTime, minDistance, providerListener);
	}

	public void animateTo(IDPoint p) {
		// IDPoint already holds E6 values, so they pass to GeoPoint unchanged.
		mMapController.animateTo(new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6()));
	}

	public void showMyLocation() {
		mLocationOverlay= new MyLocationOverlay(act, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
	}

	public void showDriveRoute(IDPoint p) {
		
	}
}
