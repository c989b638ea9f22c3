/*
 * Offers the same crosshair picker on a different map API, with its own start point and address
 * lookup. The map starts at the stored current position from DT_AppData, or at the lat/lng extras
 * when the "act" extra is "select_current_location"; only in that mode does the confirm button do
 * anything. locationSelected reads the point under the crosshair into selected_location, shows
 * progress and starts UpdatePositionTask. The task converts the point with mars2gps, queries a
 * geocoding web service with the converted coordinates, and parses the JSON reply for an address
 * and a city name. It then finishes with a RESULT_OK intent.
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.Layout_BottomLocation;
import com.dallevio.data.IDPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_SelectLocationGoogle extends MapActivity {
	MapView mMapView;
    Overlay selectLocationOverlay;
    
    /**
     * Set only in onCreate from the intent, and checked by locationSelected.
     */
    boolean select_current_location = false;
    /**
     * Written on the UI thread in locationSelected just before the task starts; doInBackground
     * reads it.
     */
    IDPoint selected_location = new IDPoint();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_location);
		// helper is declared further down, but field initializers run before onCreate, so it is
		// already set here.
		helper.init(this, savedInstanceState);
		
        MapController mMapController;
        mMapView = (MapView) findViewById(R.id.locationMap);
        mMapView.setBuiltInZoomControls(true);
        
        mMapController = mMapView.getController();

        // Without the select_current_location extras the map starts on the stored current position.
        IDPoint here = new DT_AppData(this).getCurrentMarsPosition();
        GeoPoint point = new GeoPoint(here.getLatitudeE6(), here.getLongitudeE6());

        Intent i=getIntent();
		if(i!=null)
		{
	        // Calling equalsIgnoreCase on the literal handles a missing extra: getStringExtra then
	        // returns null and the match simply fails.
	        if("select_current_location".equalsIgnoreCase(i.getStringExtra("act"))){
	            double lat = i.getDoubleExtra("lat", 0);
	            double lng = i.getDoubleExtra("lng", 0);
	            // Converts to microdegrees: 28.5 becomes 28500000.
	            point = new GeoPoint((int) (lat * 1E6),(int) (lng * 1E6));
	            select_current_location = true;
	        }
		}
        mMapController.setCenter(point);
        mMapController.setZoom(36);

		selectLocationOverlay = new SelectLocationOverlay();        
        List<Overlay> list = mMapView.getOverlays();
        list.add(selectLocationOverlay);

        Button btnLeft = (Button) this.findViewById(R.id.btnSearch);
        Button btnRight = (Button) this.findViewById(R.id.btnSetting);
        
        if(btnLeft!=null)
        {
        	btnLeft.setTextSize(14);
        	btnLeft.setBackgroundResource(R.drawable.btn_title_normal_back);
        	btnLeft.setText("返回");
        	btnLeft.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				finish();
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
        // Only btnRequestLocation is hidden here; btnSelectLocation stays visible, unlike in the
        // other picker.
        bar.findViewById(R.id.btnRequestLocation).setVisibility(View.GONE);
        TextView txtLocation = (TextView)bar.findViewById(R.id.txtLocation);
        txtLocation.setText("请使用屏幕上的十字叉丝对准当前位置");
    }
	
	LanriNixViewHelper helper = new LanriNixViewHelper();


	protected void locationSelected() {
		
        int cw = mMapView.getWidth()/2;
		int ch = mMapView.getHeight()/2;
		GeoPoint p = mMapView.getProjection().fromPixels(cw, ch);
        // In any other mode, a confirm press stops here with no result and no finish.
        if(select_current_location){
        	selected_location.setLatitude(p.getLatitudeE6()/1E6);
        	selected_location.setLongitude(p.getLongitudeE6()/1E6);
        	// Progress is shown here on the UI thread because this task has no onPreExecute;
        	// onPostExecute hides it.
        	helper.showProgress("更新位置", "正在更新位置信息");

            UpdatePositionTask t = new UpdatePositionTask();
            t.execute(new Integer[] { 0 });
        }
        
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
            canvas.drawBitmap(locBmp, point.x - w / 2, point.y - h / 2, paint);
        }
	}
	/**
     * 该线程用来更新当前位置
     */
	class UpdatePositionTask extends AsyncTask<Integer, Integer, Integer>{
			/**
			 * Holds the mars2gps result, whose coordinates are used both for the query and for the
			 * latitude/longitude extras.
			 */
			IDPoint sel_loc;
			String address;
			long cid;
			
	        @Override
	        protected void onPostExecute(Integer result) {
	        		// This runs whatever the lookup gave; address is null when the request or the
	        		// parsing failed.
	        		helper.hideProgress();
	                Intent resultIntent = new Intent(""); 
	                resultIntent.putExtra("address", address);     
	                resultIntent.putExtra("cityid",cid);   
	                resultIntent.putExtra("latitude",sel_loc.getLatitude());
	                resultIntent.putExtra("longitude",sel_loc.getLongitude());

	                // Inside a parent activity the result is set on the parent; otherwise it is
	                // set on this activity.
	                if (Act_SelectLocationGoogle.this.getParent() == null) { 
	                        Act_SelectLocationGoogle.this.setResult(Activity.RESULT_OK, resultIntent); 
	                } else { 
	                        Act_SelectLocationGoogle.this.getParent().setResult(Activity.RESULT_OK, resultIntent); 
	                }
	                
	                Act_SelectLocationGoogle.this.finish();
	        }

			@Override
			protected Integer doInBackground(Integer... params) {

			    // The query below uses this converted point, not the raw crosshair coordinates.
			    sel_loc = ServiceManager.getDallevio().mars2gps(selected_location);        
				
	            String url =String.format(Locale.US, "http://ditu.google.cn/maps/geo?output=json&q=%.5f,%.5f",sel_loc.getLatitude(),sel_loc.getLongitude()); 
	            String rs = null;
	            address = null;
	     		 String cityName = null;
	            // A new client is made for each lookup; its connection manager is shut down after
	            // the reply is read.
	            DefaultHttpClient client = new DefaultHttpClient(); 
	            
	    		InputStreamReader insr = null;
				// Network failures end in the outer catch and parsing failures in the inner one;
				// either way, address keeps whatever was set before the throw.
				try {
					HttpResponse response = client.execute(new HttpGet(url)); 
					
					try {
						response.getStatusLine().getStatusCode();
						insr= new InputStreamReader(response.getEntity().getContent(), "UTF-8");
						BufferedReader br = new BufferedReader(insr);
						StringBuilder sb = new StringBuilder();
						// Reads the body line by line into one string; the line breaks are
						// dropped, which the JSON parser does not need.
						while (true) { 
								String data = br.readLine(); 
								if (data == null) { break; } 
								sb.append(data); 
						}
			            rs = sb.toString();
			            
			            JSONObject jsonObject = new JSONObject(rs);
			            if(jsonObject!=null){
			            	JSONObject jsobj = jsonObject.getJSONObject("Status");
			            	// getString on Android's org.json converts a numeric code to text, so
			            	// either 200 or "200" matches; any other code leaves address null.
			            	if(jsobj.getString("code").equals("200"))
			            	{
				            	JSONArray jplacearr = jsonObject.getJSONArray("Placemark");
				            	// Only the first placemark is used; an empty array throws into the
				            	// inner catch, with address still null.
				            	JSONObject jplaceobj = jplacearr.getJSONObject(0);
				            	
				            	address=jplaceobj.getString("address");
				            	try {
				            		// The city name sits four objects deep; if any level is
				            		// missing, the JSONException is swallowed and cityName stays
				            		// null while address is kept.
				            		cityName = jplaceobj.getJSONObject("AddressDetails").getJSONObject("Country").getJSONObject("AdministrativeArea").getJSONObject("Locality").getString("LocalityName");

								} catch (JSONException e) {
								}
								try {
									jplaceobj.getJSONObject("AddressDetails").getJSONObject("Country").getJSONObject("AdministrativeArea").getJSONObject("Locality").getJSONObject("DependentLocality").getString("DependentLocalityName");
								} catch (Exception e) {
								}
								
								if(cityName != null) {
									String cc = cityName.toLowerCase();
									if(cc.contains("haikou")){
										
									}
									else if(cc.contains("changsha")){
										
									}
									else if(cc.contains("zhuzhou")){
									}
									else if(cc.contains("guangzhou")){
									}
									else if(cc.contains("chongqing")) {
									}
									else if(cc.contains("xiangtan")) {
									}
								}
			            	}
			            	
			            }
					} catch (Exception e1) {
  					}

			            
				} catch (Exception e) {
				} 
				// Frees the connection and the reply's stream.
				client.getConnectionManager().shutdown();

				// Passes the whole address string to getCityId.
				cid = ServiceManager.getDallevio().getCityId(address);
  
	        	return null;
			}       
	    }

}
