/*
 * Image-list section of the discovery form. The add button uses the shared OnAcquireImageListener,
 * and each acquired bitmap arrives through addNewImageItem, which appends a row holding the bitmap
 * and its Uri. getSubmitData and saveState read the Uris back from those rows. saveState stores
 * them as one pipe-separated string, and restoreState decodes each stored Uri into a downscaled
 * bitmap and re-adds it. editParkingData and clearEdit only show or hide the button that submits
 * this section alone.
 */
package com.lanrinix.view.discover;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.lanrinix.view.Layout_ParkingImageList;
import com.lanrinix.view.listener.OnAcquireImageListener;

import java.io.InputStream;
import java.util.List;

public class Layout_DiscoverImageList extends LinearLayout {

    Activity act;
    
    public Layout_DiscoverImageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        act=(Activity)context;
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_discovering_imagelist, this);
        }
        {
            Button btnAddImageItem = (Button) findViewById(R.id.btnAddImageItem);
            btnAddImageItem.setOnClickListener(OnAcquireImageListener.getInstance());
        }
    }

    public Layout_DiscoverImageList(Context context) {
        super(context);
    }
    
    /**
     * Called both for a newly acquired image and for each restored one; every call sets the submit
     * listener on the same button again, replacing the previous one.
     */
    public void addNewImageItem(Bitmap bmp,Uri uri)
    {
        OnAcquireImageListener.getInstance().setBitmap(null);
        Layout_ParkingImageList v = (Layout_ParkingImageList) 
                ((LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.image_list_item, null);
        v.setBitmap(bmp,uri);
        LinearLayout ly = (LinearLayout) findViewById(R.id.layout_image_list);
        ly.addView(v);
        Button addNewImage = (Button) findViewById(R.id.addNewImage);
        addNewImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // command 100: submit
                ((LanrinixBase)act).doCommand(LanrinixConstants.CMD_SUBMIT_DISCOVERING,"SubmitImageList",null);
            }
        });
    }

    public void getSubmitData(SubmitCompanyTask t)
    {
        LinearLayout lv=(LinearLayout)findViewById(R.id.layout_image_list);
        t.imageList=Layout_ParkingImageList.getImageList(lv);
    }
    
    public void saveState()
    {
        DT_AppData d=new DT_AppData(act);
        {
            LinearLayout lv=(LinearLayout)findViewById(R.id.layout_image_list);
            List<Uri> imageList=Layout_ParkingImageList.getImageList(lv);
            // An empty list is stored as an empty string, which restoreState splits into one empty
            // entry and then skips.
            if(!imageList.isEmpty())
            {
                // Each Uri is rebuilt from scheme, "://", authority and path, which drops any
                // query or fragment, and each is followed by "|". Two images give "a|b|", and
                // String.split drops the trailing empty element on restore.
                StringBuffer sb=new StringBuffer();
                for(Uri uri:imageList)
                {
                    String uriString=uri.getScheme()+"://"+uri.getAuthority()+uri.getPath();
                    sb.append(uriString);
                    sb.append("|");
                }
                d.setPropertyValue("saved_imagelist", sb.toString());
            }
            else
                d.setPropertyValue("saved_imagelist", "");
        }
    }
      
    public void restoreState()
    {
        DT_AppData d=new DT_AppData(act);
        String imageList=d.getPropertyValue("saved_imagelist");            
        String[] files=imageList.split("\\|");
        for(String file:files)
        {
            if(file==null || file.length()<=0)
                continue;
            Bitmap bmp=null;
            Uri uri=Uri.parse(file);
            ContentResolver resolver = act.getContentResolver();
            try
            {
                // Target width in pixels, used to choose the sample size.
                final int maxSize=200;
                // first pass reads only the bounds to pick a sample size
                InputStream is=resolver.openInputStream(uri);
                BitmapFactory.Options option=new BitmapFactory.Options();
                option.inJustDecodeBounds=true;
                // With inJustDecodeBounds set, decodeStream returns null and only fills outWidth
                // and outHeight, so the stream is opened twice: once for the size and once for the
                // pixels.
                bmp=BitmapFactory.decodeStream(is, null, option);
                is.close();
                // The sample size is the integer ratio of width to 200, clamped to at least 1. A
                // 1000-pixel-wide image gives 5, and a 150-pixel one gives 0, which becomes 1
                // (full size). Only the width is considered, and BitmapFactory may round the
                // sample down to a power of two.
                int sampleSize=option.outWidth/maxSize;
                sampleSize=sampleSize<1?1:sampleSize;
                option.inJustDecodeBounds=false;
                option.inSampleSize=sampleSize;
                {
                    is=resolver.openInputStream(uri);
                    bmp=BitmapFactory.decodeStream(is, null, option);
                    is.close();
                }
            }
            catch(Exception e)
            {
            }
            // A failure before the second decode returns leaves bmp null, because the bounds pass
            // never yields a bitmap, so unreadable entries are skipped without notice.
            if(bmp!=null)
                addNewImageItem(bmp,uri);
        }
    }
    /**
     * Only the submit button is hidden for a new entry; rows already in the list stay.
     */
    public void clearEdit() {
        Button addNewImage = (Button) findViewById(R.id.addNewImage);
        addNewImage.setVisibility(View.GONE);;
    }
    public void editParkingData(DT_ParkingData pd) {
        Button addNewImage = (Button) findViewById(R.id.addNewImage);
        addNewImage.setVisibility(View.VISIBLE);;
    }
}
