/*
 * Lets the user pick a map point by panning the map under a crosshair bitmap that
 * SelectLocationOverlay always draws at the view centre. The map starts centred on the "lat"/"lng"
 * extras. Confirming projects the centre pixel into mars_location and starts UpdatePositionTask.
 * The task fills gps_location, the address, the city id and the area list on a worker thread, then
 * onPostExecute returns them all as the activity result. If any step throws, an alert is shown and
 * the screen stays open for another try.
 */
package com.lanrinix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.lanrinix.LanrinixApp;
import com.lanrinix.R;
import com.lanrinix.ServiceManager;
import com.lanrinix.maps.NormalLocationManager;
import com.lanrinix.view.Layout_BottomLocation;
import com.dallevio.data.IDPoint;
import com.dallevio.utils.BT_HttpDownloader;

import java.util.List;
import java.util.Locale;

/**
 * This activity is used to select a location in map view.
 * 
 */
public class Act_SelectLocation extends MapActivity {
	MapView mMapView;
	Overlay selectLocationOverlay;
	/**
	 * Replaced in doInBackground by the mars2gps result and read back in onPostExecute.
	 */
	IDPoint gps_location = new IDPoint();
	/**
	 * Filled from the map centre in locationSelected before the task starts, so the task always
	 * reads the confirmed point.
	 */
	IDPoint mars_location = new IDPoint();
	
	/**
	 * Default initialization such set ui view attributes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((LanrinixApp)getApplication()).addActivity(this);
		
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.act_select_location);
		mMapView = (MapView)findViewById(R.id.locationMap);
		mMapView.setBuiltInZoomControls(true);

		MapController mMapController = mMapView.getController();
		
		// setting the center of this map.
		Intent intent = getIntent();
		// A missing extra gives 0, so a caller that passes neither value gets the map centred at
		// 0,0.
		double lat = intent.getDoubleExtra("lat", 0);
		double lng = intent.getDoubleExtra("lng", 0);
		// GeoPoint takes whole microdegrees, so for example 39.915 becomes 39915000; the int cast
		// drops anything finer.
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		mMapController.setCenter(point);
		mMapController.setZoom(36);
		
		// setting overlay, such marker, etc.
		selectLocationOverlay = new SelectLocationOverlay();
		// The map moves beneath this overlay, so the point under the crosshair is the one
		// locationSelected reads.
		mMapView.getOverlays().add(selectLocationOverlay);
		
		Button btnLeft = (Button)findViewById(R.id.btnSearch);
		Button btnRight = (Button)findViewById(R.id.btnSetting);
		if(btnLeft!=null) {
			btnLeft.setTextSize(14);
			btnLeft.setBackgroundResource(R.drawable.btn_title_normal_back);
			btnLeft.setText("返回");
			btnLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		if(btnRight!=null) {
			btnRight.setTextSize(14);
			btnRight.setText("确认当前位置");
			btnRight.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					locationSelected();
				}
				
			});
		}
		
		Layout_BottomLocation bar = (Layout_BottomLocation)findViewById(R.id.layout_bottom_location);
		// Both action buttons of the bottom bar are hidden, leaving only the hint text.
		bar.findViewById(R.id.btnRequestLocation).setVisibility(View.GONE);
		bar.findViewById(R.id.btnSelectLocation).setVisibility(View.GONE);
		
		TextView txt = (TextView)bar.findViewById(R.id.txtLocation);
		txt.setText("请使用屏幕上的十字叉丝对准当前位置");
	}
	
	/**
	 * The centre pixel is half the view size, for example 240,400 on a 480x800 view. It is
	 * projected to microdegrees and divided by 1e6 to get degrees.
	 */
	protected void locationSelected() {
		// 中心点
		int cw = mMapView.getWidth()/2;
		int ch = mMapView.getHeight()/2;
		GeoPoint p = mMapView.getProjection().fromPixels(cw, ch);
		mars_location.setLatitude(((double)p.getLatitudeE6())/1e6);
		mars_location.setLongitude(((double)p.getLongitudeE6())/1e6);
		UpdatePositionTask t = new UpdatePositionTask();
		// The argument 0 is not read by doInBackground.
		t.execute(0);
	}
	/**
	 * address, areaList and cid are written on the worker thread and read in onPostExecute on the
	 * UI thread. A null result means success and 1 means failure.
	 */
	class UpdatePositionTask extends AsyncTask<Integer, Integer, Integer> { 
		String address;
		String[] areaList;
		long cid;
		LanrinixActivityHelper h = new LanrinixActivityHelper(Act_SelectLocation.this);
		@Override  
		protected void onPreExecute() { 
			super.onPreExecute();
			h.showProgress("更新位置", "正在更新位置信息"); 
		}
		@Override
		protected void onPostExecute(Integer result) {
			h.hideProgress();
			// Any non-null result comes from the catch block, so the result extras are never sent
			// on failure.
			if(result != null) {
				h.showAlert("更新位置", "获取地址信息错误，请稍后重试");
				return;
			}
			Intent resultIntent = new Intent("");
			resultIntent.putExtra("address", address);
			resultIntent.putExtra("cityid", cid);
			resultIntent.putExtra("mars_latitude", mars_location.getLatitude());
			resultIntent.putExtra("mars_longitude", mars_location.getLongitude());
			resultIntent.putExtra("latitude", gps_location.getLatitude());
			resultIntent.putExtra("longitude", gps_location.getLongitude());
			resultIntent.putExtra("areaList", areaList);
			// When this activity runs inside a parent, the result is set on the parent, because
			// the parent is what reports back.
			if(getParent() == null) {
				setResult(RESULT_OK, resultIntent);
			} else {
				getParent().setResult(RESULT_OK, resultIntent);
			}
			finish();
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				gps_location = ServiceManager.getDallevio().mars2gps(mars_location);
				// Locale.US keeps a dot as the decimal separator, and %.5f rounds each coordinate,
				// for example 39.9150003 to 39.91500.
				String url = String.format(Locale.US, "http://so.parking-service.example/geo.jsp?q=%.5f,%.5f", mars_location.getLatitude(), mars_location.getLongitude());
				address = null;
				BT_HttpDownloader d = new BT_HttpDownloader(Act_SelectLocation.this);
				String rs = d.downloadUrl(url);
				// The parsed reply is split on a literal pipe, escaped because split takes a
				// regex. A reply without a second part makes addr[1] throw, which the catch turns
				// into failure.
				String[] addr = NormalLocationManager.getGoogleAddress(rs).split("\\|");
				address = addr[0];
				cid = ServiceManager.getDallevio().getCityId(addr[1]);
				List<String> al = ServiceManager.getDallevio().getCityArea(cid);
				// toArray with an empty array returns a new array sized to the list.
				areaList = al.toArray(new String[0]);
			} catch (Exception e) {
				// no address for the point (null reply) or no server: the screen stays for another try
				return 1;
			}
			return null;
		}
	};  
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this override; no route is shown on this screen.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public class SelectLocationOverlay extends Overlay {
		Paint paint = new Paint();
		/**
		 * The bitmap is decoded once, when the overlay is built, and reused on every draw.
		 */
		Bitmap currentLocationBitmap = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.select_location));

		public SelectLocationOverlay() {
		}
		
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			int cw = mMapView.getWidth()/2;
			int ch = mMapView.getHeight()/2;
			int w = currentLocationBitmap.getWidth();
			int h = currentLocationBitmap.getHeight();
			Point point = new Point(cw, ch);
			// The bitmap is centred on the view centre: a 40x60 image on a 480x800 view is drawn
			// at 220,370.
			canvas.drawBitmap(currentLocationBitmap, point.x - w / 2, point.y - h / 2, paint);
		}
	}
	
}
