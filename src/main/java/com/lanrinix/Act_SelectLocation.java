/*
 * Lets the user pick a position by panning a map under a fixed crosshair, then turns that position
 * into an address and city data and hands them back to the caller. onCreate centers the map on the
 * lat/lng extras and adds SelectLocationOverlay, which draws the crosshair at the view's center.
 * The confirm button calls locationSelected, which reads the geo point under that same center
 * pixel into mars_location and starts UpdatePositionTask. The task converts the point, looks it up
 * off the UI thread, and on success returns everything in a RESULT_OK intent and finishes; on
 * failure it only shows a toast and the screen stays open.
 */
package com.lanrinix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapActivity;
import com.amap.mapapi.map.MapController;
import com.amap.mapapi.map.MapView;
import com.amap.mapapi.map.Overlay;
import com.lanrinix.maps.NormalLocationManager;
import com.lanrinix.view.Layout_BottomLocation;
import com.dallevio.data.IDPoint;
import com.dallevio.utils.BT_HttpDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class Act_SelectLocation extends MapActivity {
	MapView mMapView;
    Overlay selectLocationOverlay;
    /**
     * Written by the background task from mars2gps and read in onPostExecute, which runs after
     * doInBackground, so the value is complete by then.
     */
    IDPoint gps_location = new IDPoint();
    /**
     * Filled in locationSelected on the UI thread before the task starts, so doInBackground reads
     * a settled value.
     */
    IDPoint mars_location = new IDPoint();
    
    LanriNixViewHelper helper = new LanriNixViewHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_select_location);
		// Must run before the task calls helper.showProgress or helper.showToast.
		helper.init(this, savedInstanceState);
		
		mMapView = (MapView) findViewById(R.id.locationMap);
        mMapView.setBuiltInZoomControls(true);
        
        MapController mMapController = mMapView.getController();
        
        Intent i=getIntent();
        // Missing extras default to 0, so the map then opens at 0,0.
        double lat = i.getDoubleExtra("lat", 0);
        double lng = i.getDoubleExtra("lng", 0);
        
        // The map API takes integer microdegrees: lat 28.123456 becomes 28123456, and the cast
        // truncates anything past the sixth decimal.
        GeoPoint point = new GeoPoint((int) (lat * 1E6),(int) (lng * 1E6));
        mMapController.setCenter(point);
        mMapController.setZoom(36);

        
        selectLocationOverlay = new SelectLocationOverlay();        
        List<Overlay> list = mMapView.getOverlays();
        // Adding the overlay to the view's own overlay list is what makes its draw method run on
        // every map redraw.
        list.add(selectLocationOverlay);

        Button btnLeft = (Button) this.findViewById(R.id.btnSearch);
        Button btnRight = (Button) this.findViewById(R.id.btnSetting);
        
        // btnSearch serves as the back button and btnSetting as the confirm button; either may be
        // absent from the layout, so each is set up only when found.
        if(btnLeft!=null)
        {
        	btnLeft.setTextSize(14);
        	btnLeft.setBackgroundResource(R.drawable.btn_title_normal_back);
        	btnLeft.setText("返回");
        	btnLeft.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Act_SelectLocation.this.finish();
    			}
    		});
        }
        if(btnRight!=null)
        {
        	btnRight.setTextSize(14);
        	btnRight.setText("确认当前位置");
        	btnRight.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				locationSelected();
    			}
    		});
        }
        Layout_BottomLocation bar = (Layout_BottomLocation)this.findViewById(R.id.layout_bottom_location);
        // Hides both of the bar's location buttons, so only the instruction text is left.
        bar.findViewById(R.id.btnRequestLocation).setVisibility(View.GONE);
        bar.findViewById(R.id.btnSelectLocation).setVisibility(View.GONE);
        TextView txtLocation = (TextView)bar.findViewById(R.id.txtLocation);
        txtLocation.setText("请使用屏幕上的十字叉丝对准当前位置");
    }
	protected void locationSelected() {

            // This is the same center the overlay draws the crosshair at, so the point read is the
            // one under it; for example, a 480x800 view gives pixel 240,400.
            int cw = mMapView.getWidth()/2;
    		int ch = mMapView.getHeight()/2;
    		GeoPoint p = mMapView.getProjection().fromPixels(cw, ch);
        	// Converts back from microdegrees: 28123456 becomes 28.123456.
        	mars_location.setLatitude(p.getLatitudeE6()/1E6);
        	mars_location.setLongitude(p.getLongitudeE6()/1E6);
        	

            UpdatePositionTask t = new UpdatePositionTask();
            // AsyncTask runs onPreExecute here on the UI thread, then doInBackground on a worker
            // thread, then onPostExecute back on the UI thread.
            t.execute(new Integer[] { 0 });        
	}

    
    @Override
	protected void onStart() {
    	super.onStart();
    }
	@Override
	protected boolean isRouteDisplayed() {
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
		Paint paint;
		Bitmap locBmp;
		SelectLocationOverlay() {
			super();
			 paint= new Paint();
			 InputStream in = getResources().openRawResource(R.drawable.select_location);
			 // The bitmap is decoded once here and reused on every draw.
			 locBmp = BitmapFactory.decodeStream(in);
			 try { in.close(); } catch (IOException e) { }
		}
	    @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) { 
            //在地图中心绘制十字叉丝
    		int cw = mMapView.getWidth()/2;
    		int ch = mMapView.getHeight()/2;

	            int w = locBmp.getWidth();
	            int h = locBmp.getHeight();
	            Point point = new Point(cw, ch);
	            // Shifting by half the bitmap's size puts its middle, not its corner, on the
	            // center: a 40x40 bitmap in a 480x800 view is drawn at 220,380.
	            canvas.drawBitmap(locBmp, point.x - w / 2, point.y - h / 2, paint);
        	
        }

	}

    
	class UpdatePositionTask extends AsyncTask<Integer, Integer, Integer>{
		/**
		 * Filled by doInBackground and read in onPostExecute; a null address after the task means
		 * the lookup failed.
		 */
		String address;
		long cid;
		String[] areaList;
		
        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                helper.showProgress("更新位置", "正在更新位置信息");
        }
        @Override
        protected void onPostExecute(Integer result) {
        	helper.hideProgress();
            // A failed lookup answers nothing: the screen stays for another try or for back.
            if (address == null) {
                helper.showToast("获取地址信息错误，请稍后重试");
                return;
            }
            // Carries both coordinate pairs: the mars_ extras hold the crosshair point, and
            // latitude/longitude hold its mars2gps conversion.
            Intent resultIntent = new Intent(""); 
            resultIntent.putExtra("address", address);     
            resultIntent.putExtra("cityid",cid);   
            resultIntent.putExtra("mars_latitude", mars_location.getLatitude());
            resultIntent.putExtra("mars_longitude",mars_location.getLongitude());
            resultIntent.putExtra("latitude", gps_location.getLatitude());
            resultIntent.putExtra("longitude",gps_location.getLongitude());
            resultIntent.putExtra("areaList",areaList); 

            // Inside a parent activity the result is set on the parent; otherwise it is set on
            // this activity.
            if (Act_SelectLocation.this.getParent() == null) { 
                    Act_SelectLocation.this.setResult(Activity.RESULT_OK, resultIntent); 
            } else { 
                    Act_SelectLocation.this.getParent().setResult(Activity.RESULT_OK, resultIntent); 
            }
            
            Act_SelectLocation.this.finish();        
        }
        @Override
        protected Integer doInBackground(Integer... params) {

            try {
        	// The conversion only feeds the latitude/longitude extras; the query below still uses
        	// mars_location.
        	gps_location = ServiceManager.getDallevio().mars2gps(mars_location);
            // Locale.US keeps '.' as the decimal separator whatever the device locale; %.5f rounds
            // to five decimals, so 28.123456 becomes 28.12346.
            String url =String.format(Locale.US, "http://so.zhisou.com/geo.jsp?q=%.5f,%.5f",mars_location.getLatitude(),mars_location.getLongitude()); 
            String rs = null;
            // Cleared before the request so that any failure below leaves null, which
            // onPostExecute reads as failure.
            address = null;
            BT_HttpDownloader d = new BT_HttpDownloader(Act_SelectLocation.this);
                rs = d.downloadUrl(url);

                // The parsed text is split on a literal '|', escaped because split takes a regex:
                // the first part is the address and the second is the city name used for cid. A
                // reply with no second part throws an index error, which the catch below treats
                // like any other failure.
                String[] addr=NormalLocationManager.getGoogleAddress(rs).split("\\|");
                address =addr[0];
                cid = ServiceManager.getDallevio().getCityId(addr[1]);
                List<String> al = ServiceManager.getDallevio().getCityArea(cid);
                // Copies the area names into an array for the intent extra.
                areaList = al.toArray(new String[0]);
            } catch (Exception e) {
                // No reply, no address in it or no server: address is null again.
                address = null;
            }
            return null;
        }       
    }

}
