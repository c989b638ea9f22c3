package com.dallevio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BT_viewUtilities {

	/**
	 * A copy of bm with its corners rounded by the given radius in pixels; the corners outside
	 * the curve are transparent.
	 */
	public static Bitmap getRoundedImage(Bitmap bm, int radius) {
		Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, rect, rect, paint);
		return output;
	}

	/**
	 * The top-left width x height part of bmp turned by degrees (negative is counter-clockwise),
	 * as a new bitmap whenever anything changes; bmp itself is left as it is.
	 */
	public static Bitmap rotateImage(Bitmap bmp, int width, int height, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
	}
}
