/*
 * Holds parking markers for a Baidu map and handles selecting one. Items live in mGeoList; each
 * change is followed by populate so the base overlay rebuilds its items through size and
 * createItem. draw writes each item's title above its marker. A tap, or focusOn with a parking id,
 * looks the item up by its snippet, loads the company and parking records, stores the selection in
 * DT_AppData, and shows a popup and a drive route on the owning BaiduMapView.
 */
package com.lanrinix.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingListDataUtil;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dorrafen.dallevio.IParkingInfo;
import com.dallevio.data.IDPoint;

import java.util.ArrayList;
import java.util.List;

class ParkingListOverlayItem extends ItemizedOverlay<OverlayItem>{

    private BaiduMapView mapView;
    private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
    private Drawable marker;
    private Drawable redMarker;

    public ParkingListOverlayItem(BaiduMapView mapView, Drawable marker, Drawable redMarker ){
        // boundCenterBottom sets bounds so the drawable's bottom centre sits on the point.
        super( boundCenterBottom(marker) );
        this.mapView = mapView;
        this.marker = marker;
        this.redMarker = boundCenterBottom(redMarker);
        populate();
    }

    public void addItem(double latitude,double longitude, String id, String label){
        // Degrees are scaled to E6 and truncated, so 28.1234567 becomes 28123456.
        GeoPoint p1 = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));  
        // The label becomes the drawn title, and the id becomes the snippet, which focusOn and
        // onTap parse as a long.
        mGeoList.add(new OverlayItem(p1, label, id));
        populate();
    }

	public void clear() {
		mGeoList.clear();
        populate();		
	}

	int currentIndex = -1;
	public void setCurrentIndex(int i) {
		// Any previous highlight reverts to the normal marker first; an out-of-range i only clears
		// it and leaves currentIndex unchanged.
		if( currentIndex >= 0 && currentIndex < size() ) {
			OverlayItem o = getItem(currentIndex);
			o.setMarker(marker);
		}
		if( i < size() && i >= 0 ) {
			currentIndex = i;
			OverlayItem o = getItem(i);
        	o.setMarker(redMarker);
		}
	}
	
	
	   @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	        
	        Projection pj = mapView.getProjection();
	        super.draw(canvas, mapView, shadow);
	        
	        for(int index = size() -1; index >= 0; index--) {
	            OverlayItem overLayItem = getItem(index);
	            
	            String title= overLayItem.getTitle();
	            if (title!=null){
	                Point point=pj.toPixels(overLayItem.getPoint(), null);
	                Paint paintText=new Paint();
	                paintText.setColor(Color.WHITE);
	                paintText.setTextSize(25);
	                paintText.setFakeBoldText(true);
	                //draw the text
	                //in order to center align the text, move the point to the left be the width of the text /2
	                int halfWidth = (int) (paintText.measureText(title) / 2);
					// The baseline sits 35 pixels above the point so the label clears the marker.
					canvas.drawText(title,point.x-halfWidth,point.y-35,paintText);
	            }
	        }
	        boundCenterBottom(marker);        
    }

    @Override
    protected OverlayItem createItem(int i) {
        return(mGeoList.get(i));
    }

    @Override
    public int size() {
        return(mGeoList.size());
    }

	public void focusOn(long id) {
		int i = 0;
		// id must match a snippet added by addItem: with no match i ends at the list size and the
		// get below throws IndexOutOfBoundsException, and a non-numeric snippet throws
		// NumberFormatException.
		for( i = 0; i < mGeoList.size(); i++ ) {
			String sid = mGeoList.get(i).getSnippet();
			long pid = Long.parseLong(sid);
			if( id == pid )
				break;
		}
		setFocus(mGeoList.get(i));
		DT_ParkingListDataUtil dt = new DT_ParkingListDataUtil(mapView.act);
		ICompanyInfo item = new ICompanyInfo();
		IParkingInfo pi = new IParkingInfo();
		// loadCompanyData fills item and pi and returns an id used to look up the count stored as
		// the current index.
		int cid = dt.loadCompanyData(id, item, pi);
		int cnt = dt.getCountByInnerId(cid);
		DT_AppData d = new DT_AppData(mapView.act);
		d.setCurrentIndex(cnt);
		d.setCurrentParking(id);
		mapView.showParkingPopView(mGeoList.get(i).getPoint(), item, pi);
		// The route runs from the stored current position to the coordinates in the company
		// record.
		IDPoint p = d.getCurrentBaiduPosition();
		IDPoint pt = IDPoint.parse(item.getCoordinateInfo());
		mapView.showDriveRoute(p, pt);
		mapView.mMapView.invalidate();
	}

	@Override
	protected boolean onTap(int i) {
	    	// Returning true marks the tap as handled.
	    	String sid = mGeoList.get(i).getSnippet();
	    	long pid = Long.parseLong(sid);
	    	focusOn(pid);
			return true;
	}

	@Override
	public boolean	onTap(GeoPoint point, MapView mapView) {
		return super.onTap(point, mapView);
	}

}
