/*
 * Shows a map centred on the stored current position, with a marker bitmap pinned to the middle of
 * the map view, so the user pans the map until the spot they want sits under that marker. The
 * overlay redraws the marker at the view centre on every draw, while locationSelected reads the
 * geographic point under that same centre pixel. The two title buttons either close the screen or
 * run locationSelected. The bottom location bar's request button is hidden and its text replaced
 * with an aiming instruction.
 */
package com.lanrinix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.Overlay;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.view.Layout_BottomLocation;
import com.dallevio.data.IDPoint;

public class CopyOfAct_SelectLocation extends MapActivity {
    MapView mMapView;
    Overlay selectLocationOverlay;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_select_location);

        mMapView = (MapView) findViewById(R.id.locationMap);
        mMapView.setBuiltInZoomControls(true);

        MapController mMapController = mMapView.getController();

        // The map starts on the stored current position.
        IDPoint here = new DT_AppData(this).getCurrentMarsPosition();
        // GeoPoint takes integer microdegrees, and the stored position supplies E6 values
        // directly, so no scaling is needed here.
        GeoPoint geoPoint = new GeoPoint(here.getLatitudeE6(), here.getLongitudeE6());
        mMapController.setCenter(geoPoint);
        mMapController.setZoom(36);

        // The overlay is added after the map is centred, and it only ever draws at the view
        // centre, so the marker stays still while the map moves beneath it.
        selectLocationOverlay = new SelectLocationOverlay();
        mMapView.getOverlays().add(selectLocationOverlay);

        Button btnLeft = (Button) findViewById(R.id.btnSearch);
        Button btnRight = (Button) findViewById(R.id.btnSetting);
        // Either title button may be absent from this layout, so each is configured only when
        // findViewById returns it.
        if (btnLeft != null) {
            btnLeft.setTextSize(14);
            btnLeft.setText("返回");
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (btnRight != null) {
            btnRight.setTextSize(14);
            btnRight.setText("确认当前位置");
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationSelected();
                }
            });
        }

        final Layout_BottomLocation locationBar = (Layout_BottomLocation) findViewById(R.id.layout_bottom_location);
        // The bar's request button is hidden so the centre marker is the only way to pick a
        // position here.
        locationBar.findViewById(R.id.btnRequestLocation).setVisibility(View.GONE);
        TextView txtLocation = (TextView)locationBar.findViewById(R.id.txtLocation);
        txtLocation.setText("请使用屏幕上的十字叉丝对准当前位置");
    }

    /**
     * The point is taken at the centre pixel, the same spot where the overlay draws the marker,
     * and projected to a GeoPoint. Dividing the microdegrees by 1E6 gives degrees, e.g. 39904200
     * becomes 39.9042. Before the view is laid out its width and height are 0, so the centre would
     * fall at pixel (0, 0).
     */
    protected void locationSelected() {
        // the crosshair sits at the center of the map view
        int cx = mMapView.getWidth() / 2;
        int cy = mMapView.getHeight() / 2;

        GeoPoint geoPoint = mMapView.getProjection().fromPixels(cx, cy);
        IDPoint idPoint = new IDPoint(geoPoint.getLatitudeE6() / 1E6, geoPoint.getLongitudeE6() / 1E6);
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
        Paint paint = new Paint();
        /**
         * The marker bitmap is decoded once, when the overlay is built, and reused on every draw.
         */
        Bitmap locBmp = BitmapFactory.decodeStream(CopyOfAct_SelectLocation.this.getResources().openRawResource(R.drawable.select_location));

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // Centring subtracts half the bitmap size: in a 480x800 view a 32x32 bitmap is drawn
            // at (224, 384), which puts its middle at (240, 400).
            int cx = mMapView.getWidth() / 2;
            int cy = mMapView.getHeight() / 2;

            int bmpWidth = locBmp.getWidth();
            int bmpHeight = locBmp.getHeight();
            Point point = new Point(cx, cy);
            canvas.drawBitmap(locBmp, point.x - bmpWidth / 2, point.y - bmpHeight / 2, paint);
        }
    }

}
