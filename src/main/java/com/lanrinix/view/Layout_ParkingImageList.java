/*
 * Row view holding one picked image and a remove button, placed as a child of a LinearLayout list.
 * setBitmap shows the bitmap and keeps its Uri as the image view's tag. The static getImageList
 * walks the list's children and collects those Uris in display order, and the remove button
 * detaches the row from its parent.
 */
package com.lanrinix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrinix.R;

import java.util.ArrayList;
import java.util.List;

public class Layout_ParkingImageList extends LinearLayout {

	private ImageView imageView;
	private Button btnRemoveItem;

	public Layout_ParkingImageList(Context context) {
		super(context);
	}

	public Layout_ParkingImageList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initialize();
	}

	public void initialize() {
		btnRemoveItem = (Button) findViewById(R.id.btnRemoveItem);
		btnRemoveItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LinearLayout lv = (LinearLayout) getParent();
				lv.removeView(Layout_ParkingImageList.this);
			}
		});

	}

	public void setBitmap(Bitmap bmp, Uri uri) {
		imageView = (ImageView) findViewById(R.id.parkingImage);
		imageView.setImageDrawable(new BitmapDrawable(bmp));
		imageView.setTag(uri);
	}

	/**
	 * Every child of lv must be such a row that has had setBitmap called, or the cast or the tag
	 * read fails.
	 */
	public static List<Uri> getImageList(LinearLayout lv) {
		ArrayList<Uri> uriList = new ArrayList<Uri>();
		int c = lv.getChildCount();
		for (int i = 0; i < c; i++) {
			Layout_ParkingImageList row = (Layout_ParkingImageList) lv.getChildAt(i);
			uriList.add(row.getUri());
		}
		return uriList;
	}

	private Uri getUri() {
		return (Uri) imageView.getTag();
	}

}
