/*
 * Car-wash price section of the discovery form. It inflates its layout, and getSubmitData copies
 * three price fields into a submit task as integer hundredths. The edit, clear, save and restore
 * hooks let callers treat it like the other discovery sections, but here they change no field.
 */
package com.lanrinix.view.discover;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrinix.R;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_AppData;
import com.lanrinix.data.DT_ParkingData;

public class Layout_CarWash extends LinearLayout {

    Activity act;
    public Layout_CarWash(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hosting context must be an Activity, otherwise the cast throws ClassCastException.
        act=(Activity)context;
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_discovering_carwash, this);
        }
    }
    
    public Layout_CarWash(Context context) {
        super(context);
    }
    
    public void editParkingData(DT_ParkingData pd){
        
    }
    public void clearEdit() {
    }
    public void saveState()
    {
        DT_AppData d=new DT_AppData(act);
    }
    // reads a price text field and returns it in hundredths, 0 if unparsable
    int getText2FloatInt(int resId)
    {
        EditText txt=(EditText)findViewById(resId);
        int value=0;
        try
        {
            // Rounded to the nearest hundredth: "12.5" gives 1250, "16.8" gives 1680 and "3.456"
            // gives 346. An empty field throws and yields 0.
            value=Math.round(Float.parseFloat(txt.getText().toString())*100);
        }
        catch(Exception e)
        {
            value=0;
        }
        return value;
    }
    public void getSubmitData(SubmitCompanyTask t)
    {
        // A field left empty or holding non-numeric text is submitted as 0, the same value as an
        // entered price of zero.
        t.carWash.setPriceFastWash(getText2FloatInt(R.id.editPriceFastWash));
        t.carWash.setPriceCarefullWash(getText2FloatInt(R.id.editPriceCarefullWash));
        t.carWash.setPriceWax(getText2FloatInt(R.id.editPriceWax));
    }

    public void restoreState()
    {
        DT_AppData d=new DT_AppData(act);
    }
}
