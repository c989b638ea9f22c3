package com.lanrinix;

import android.os.Bundle;

import com.baidu.mapapi.MapActivity;
import com.lanrinix.maps.BaiduMapView;

/**
 * Baidu map base of Act_RouteMap: shows act_routemap_baidu, sets up its map as mMapView and runs
 * the map manager along with the activity's life.
 */
public class Act_RouteMap_Baidu extends MapActivity {
	BaiduMapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_routemap_baidu);
		mMapView = new BaiduMapView();
		mMapView.initActivity(this, R.id.route_MapView);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return mMapView.isRouteDisplayed();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.start();
		super.onResume();
	}
}
