/*
 * Address section of the discovery form. It holds an address text, a city id and a map position,
 * and fills them from an existing company record, from a location picked on the map, or from the
 * device's current location. getSubmitData copies them into a submit task. The select-map button
 * sends the current position with the select command, and the update button submits this section
 * alone. saveState and restoreState persist the city id and the position, but not the address
 * text.
 */
package com.lanrinix.view.discover;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;
import com.dorrafen.dallevio.ICompanyInfo;
import com.dallevio.data.IDPoint;
import com.dallevio.data.ILocation;

public class Layout_DiscoverAddress extends LinearLayout {

    Activity act;
    long cityId;
    EditText editAddress;
    public Layout_DiscoverAddress(Context context, AttributeSet attrs) {
        super(context, attrs);
        act=(Activity)context;
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_discovering_address, this);
        }
        {
            editAddress=(EditText)findViewById(R.id.editAddress);
            Button btn = (Button)findViewById(R.id.btnSelectMap);
            // The listener reads marsPosition when clicked, so it sends whatever position the
            // latest edit, selection or restore left there. Java runs field initialisers before
            // the constructor body, so marsPosition is already non-null here although it is
            // declared further down.
            btn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // command 110: select the position on the map
                    ((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SELECT_DISCOVERPOSITION, marsPosition,null);
                }
            });
        }
        {
            Button btn=(Button)findViewById(R.id.updatePosition);
            btn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // command 100: submit
                    ((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SUBMIT_DISCOVERING, "SubmitAddress",null);
                }
            });
        }
    }
    public void editParkingData(DT_ParkingData pd){
        ICompanyInfo ci=pd.getCompany();
        editAddress.setText(ci.getAddress());
        View v=findViewById(R.id.updatePosition);
        v.setVisibility(View.VISIBLE);
        // Company coordinates are held as whole millionths of a degree; dividing by 1E6 turns
        // 31230416 into 31.230416 degrees.
        marsPosition.setLatitude(ci.getLatitude().longValue()/1E6);
        marsPosition.setLongitude(ci.getLongitude().longValue()/1E6);
    }
    /**
     * Prepares a new entry: it empties the text, hides the update button and seeds the city and
     * position from the current location, so a submit without a map pick still carries a position.
     */
    public void clearEdit() {
        editAddress.setText("");
        View v=findViewById(R.id.updatePosition);
        v.setVisibility(View.GONE);
        updateCurrentPosition();
    }
    public void saveState()
    {
        DT_AppData d=new DT_AppData(act);
        d.setLong("discover_city",cityId);
        d.setPropertyValue("discover_mars_position", marsPosition.format());
    }
    
    public void getSubmitData(SubmitCompanyTask t)
    {
        t.companyInfo.setAddress(editAddress.getText().toString());
        // Coordinates go out in the point's E6 form cast to long, and cityId is narrowed from long
        // to int.
        t.companyInfo.setLatitude((long)marsPosition.getLatitudeE6());
        t.companyInfo.setLongitude((long)marsPosition.getLongitudeE6());
        t.companyInfo.setCityId((int)cityId);
    }

    /**
     * Shared by the click listener and by the edit, selection, current-location and restore paths,
     * each of which overwrites latitude and longitude in place rather than replacing the object.
     */
    IDPoint marsPosition=new IDPoint();
    
    public Layout_DiscoverAddress(Context context) {
        super(context);
    }
    
    /**
     * Takes a location chosen on the map and, unlike updateCurrentPosition, also overwrites the
     * address text.
     */
    public void updateSelectPosition(ILocation loc)
    {
        EditText editAddress=(EditText)findViewById(R.id.editAddress);
        editAddress.setText(loc.getAddress());
        this.cityId=loc.getCityId();
        marsPosition.setLatitude(loc.getLatitude());
        marsPosition.setLongitude(loc.getLongitude());
    }
    public void updateCurrentPosition()
    {
        DT_AppData d=new DT_AppData(getContext());
        ILocation location=d.getCurrentLocation();
        this.cityId=location.getCityId();
        IDPoint point=d.getCurrentMarsPosition();
        marsPosition.setLatitude(point.getLatitude());
        marsPosition.setLongitude(point.getLongitude());
    }
    /**
     * Only the city and position come back; the address field keeps whatever text it already has.
     */
    public void restoreState()
    {
        DT_AppData d=new DT_AppData(act);
        cityId = d.getLong("discover_city");
        marsPosition.parsePoint(d.getPropertyValue("discover_mars_position"));
    }
}
