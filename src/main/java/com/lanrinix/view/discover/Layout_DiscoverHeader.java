/*
 * Header section of the discovery form, showing the parking-lot picture. The acquire button uses
 * the shared OnAcquireImageListener, and the bitmap obtained that way arrives through
 * setHeaderImage. The rotate button turns the held bitmap, and getSubmitData compresses it into
 * the submit task. editParkingData only loads the stored logo into the view and never sets bmp, so
 * rotate and submit act only on a picture acquired here.
 */
package com.lanrinix.view.discover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrinix.R;
import com.lanrinix.activity.LanrinixActivityHelper;
import com.lanrinix.asynctask.SubmitCompanyTask;
import com.lanrinix.data.DT_ParkingData;
import com.lanrinix.view.listener.OnAcquireImageListener;
import com.dallevio.utils.BT_imageLoader;
import com.dallevio.utils.BT_viewUtilities;

import java.io.ByteArrayOutputStream;

public class Layout_DiscoverHeader extends LinearLayout {

    Activity act;
    Bitmap bmp;
    ImageView parkingLogo;
    public Layout_DiscoverHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        act=(Activity)context;
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.view_discovering_header, this);
        }
        {
            Button btnAcquireImage = (Button) findViewById(R.id.btnAcquireImage);
            btnAcquireImage.setOnClickListener(OnAcquireImageListener.getInstance());
            parkingLogo=(ImageView)findViewById(R.id.parkingLogo);
            Button btnRotate = (Button) findViewById(R.id.btnRotateImage);
            btnRotate.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onRotateImage();
                }
            });
        }
    }

    public Layout_DiscoverHeader(Context context) {
        super(context);
    }
    
    void onRotateImage()
    {
        // With no held bitmap, an alert is shown instead of rotating.
        if(bmp==null)
        {
            LanrinixActivityHelper helper = new LanrinixActivityHelper(act);
            helper.showAlert("请获取图片", "请点击获取图片按钮，获取一张停车场图片");
        }
        else
        {
            // The bitmap is rotated by -90 into a new bitmap, the old one is recycled and the new
            // one displayed, so each tap adds another quarter turn.
            Bitmap newBmp=BT_viewUtilities.rotateImage(bmp, bmp.getWidth(), bmp.getHeight(), -90);
            bmp.recycle();
            bmp=newBmp;
            parkingLogo.setImageDrawable(new BitmapDrawable(bmp));
        }
    }
    
    public void editParkingData(DT_ParkingData pd){
        // Builds the download URL from the company's logo id; the loaded image goes only into the
        // view.
        String imageurl="http://files.example/downloadFile.jsp?fid="+pd.getCompany().getLogoUrl();
        BT_imageLoader.loadImage(act, parkingLogo, imageurl);
    }
    
    public void getSubmitData(SubmitCompanyTask t)
    {
        // Without a locally acquired bitmap, t.logo is left untouched, so a logo loaded from the
        // server is not sent again; JPEG quality is 70 out of 100.
        if(bmp!=null)
        {
            ByteArrayOutputStream os=new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);
            t.logo=os.toByteArray();
        }
    }
    
    /**
     * The view takes the given bitmap, recycles the previous one and resets the shared listener's
     * bitmap to null, as addNewImageItem also does.
     */
    public void setHeaderImage(Bitmap bitmap)
    {
        if(bmp!=null)
            bmp.recycle();
        bmp=bitmap;
        OnAcquireImageListener.getInstance().setBitmap(null);
        parkingLogo.setImageDrawable(new BitmapDrawable(bmp));
    }
    
}
