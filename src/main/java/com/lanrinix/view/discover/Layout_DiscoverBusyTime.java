/*
 * Busy-time and invalid-time section of the discovery form. Two add buttons append an empty time
 * row to one of two containers. getSubmitData and saveState both turn each container into a string
 * through Layout_BusyTimeItem.getBusyTimeString, and restoreState rebuilds rows from the saved
 * strings. editParkingData only shows the update button, which submits this section alone, and
 * clearEdit removes every row and hides that button again.
 */
package com.lanrinix.view.discover;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanrinix.LanrinixConstants;
import com.lanrinix.R;
import com.lanrinix.activity.LanrinixBase;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;
import com.lanrinix.view.Layout_BusyTimeItem;

public class Layout_DiscoverBusyTime extends LinearLayout {

    Activity act;
    public Layout_DiscoverBusyTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        act=(Activity)context;
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_discovering_busytime, this);
        }
        {
            Button btnAddBusyTime=(Button)findViewById(R.id.btnAddBusyItem);
            btnAddBusyTime.setOnClickListener(new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    
                    addNewBusyTime(true);
                }
            });
        }
        {
            Button btnAddInvalidTime=(Button)findViewById(R.id.btnAddInvalidItem);
            btnAddInvalidTime.setOnClickListener(new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    
                    addNewBusyTime(false);
                }
            });
        }
        
        {
            Button btn=(Button)findViewById(R.id.updateBusyInvalidTime);
            btn.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // command 100: submit
                    ((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SUBMIT_DISCOVERING, "SubmitBusyInvalidTime",null);
                }
            });
        }
    }
    /**
     * The row is initialized before it is attached; busy=true adds it to the busy container, false
     * to the invalid container.
     */
    protected void addNewBusyTime(boolean busy) {
        Layout_BusyTimeItem v = (Layout_BusyTimeItem) 
                ((LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.busy_time_item, null);
        v.initialize();
        if (busy) {
            LinearLayout ly = (LinearLayout) findViewById(R.id.layout_busy_time);
            ly.addView(v);
        } else {
            LinearLayout ly = (LinearLayout) findViewById(R.id.layout_invalid_time);
            ly.addView(v);
        }
    }
    

    public void editParkingData(DT_ParkingData pd){
        View v=findViewById(R.id.updateBusyInvalidTime);
        v.setVisibility(View.VISIBLE);
    }
    public void clearEdit() {
        LinearLayout lv=(LinearLayout)findViewById(R.id.layout_busy_time);
        lv.removeAllViews();
        lv=(LinearLayout)findViewById(R.id.layout_invalid_time);
        lv.removeAllViews();
        View v=findViewById(R.id.updateBusyInvalidTime);
        v.setVisibility(View.GONE);
    }

    /**
     * Both strings on the task are overwritten on every call, including when a container has no
     * rows.
     */
    public void getSubmitData(SubmitCompanyTask t)
    {
        LinearLayout lv=(LinearLayout)findViewById(R.id.layout_busy_time);
        t.busyTime=Layout_BusyTimeItem.getBusyTimeString(lv);
        lv=(LinearLayout)findViewById(R.id.layout_invalid_time);
        t.invalidTime=Layout_BusyTimeItem.getBusyTimeString(lv);
    }
    
    public Layout_DiscoverBusyTime(Context context) {
        super(context);
    }
    
    /**
     * Uses the same serialisation as the submit path, so restoreTimeItem must be able to parse
     * whatever getBusyTimeString produces, and a format change has to be made in both places.
     */
    public void saveState()
    {
        LinearLayout lv=(LinearLayout)findViewById(R.id.layout_busy_time);
        String busyTime=Layout_BusyTimeItem.getBusyTimeString(lv);
        lv=(LinearLayout)findViewById(R.id.layout_invalid_time);
        String invalidTime=Layout_BusyTimeItem.getBusyTimeString(lv);
        DT_AppData d=new DT_AppData(act);
        d.setPropertyValue("saved_busytime", busyTime);
        d.setPropertyValue("saved_invalidtime", invalidTime);
    }
    
    // items are "week|startMinutes|endMinutes", separated by commas
    void restoreTimeItem(String busyTime,LinearLayout ly)
    {
        LayoutInflater vi=(LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Splitting an empty string gives a single empty element, which the length check skips, so
        // an empty saved value restores no rows.
        String[] busyItems = busyTime.split(",");
        for(String b:busyItems)
        {
            if(b==null || b.length()<=0)
                continue;
            // The pipe is escaped because split takes a regular expression, and an unescaped |
            // would match the empty string between every character.
            String[] item=b.split("\\|");
            // The saved weekday is 1-based and the row index is 0-based, and /4/15 divides minutes
            // by 60: "3|480|1020" gives weekIdx 2, startIdx 8 and endIdx 17. A non-numeric part
            // throws NumberFormatException, and fewer than three parts throws
            // ArrayIndexOutOfBoundsException, both out of restoreState.
            int weekIdx=Integer.parseInt(item[0])-1;
            int startIdx=Integer.parseInt(item[1])/4/15;
            int endIdx=Integer.parseInt(item[2])/4/15;
            Layout_BusyTimeItem v=(Layout_BusyTimeItem)vi.inflate(R.layout.busy_time_item, null);
            // Here the row is attached before initialize and setIndexes run, the reverse of the
            // order in addNewBusyTime.
            ly.addView(v);
            v.initialize();
            v.setIndexes(weekIdx, startIdx, endIdx);
        }
    }
    /**
     * Existing rows are not cleared first, so restoring into a section that already has rows
     * appends to them.
     */
    public void restoreState()
    {
        DT_AppData d=new DT_AppData(act);
        LinearLayout ly = (LinearLayout) findViewById(R.id.layout_busy_time);
        String busyTime=d.getPropertyValue("saved_busytime");
        restoreTimeItem(busyTime, ly);
        ly = (LinearLayout) findViewById(R.id.layout_invalid_time);
        String invalidTime=d.getPropertyValue("saved_invalidtime");
        restoreTimeItem(invalidTime, ly);
    }
}
