package com.lanrinix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The cover laid over the map screen until the first location arrives; how it looks is set in
 * the layout (background or android:src).
 */
public class CoverImageView extends ImageView {

	public CoverImageView(Context context) {
		super(context);
	}

	public CoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
