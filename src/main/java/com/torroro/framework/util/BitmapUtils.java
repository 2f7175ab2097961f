package com.torroro.framework.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {

	/**
	 * newSize is a divisor, not a target size. An 800x600 bitmap with newSize 4 becomes 200x150.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newSize){
		if(bitmapToScale == null) return null;
		// A divisor below 2 returns the original object unchanged, which also avoids dividing by
		// zero.
		if(newSize<2) return bitmapToScale;
		float ratio = (float)bitmapToScale.getWidth()/bitmapToScale.getHeight();
		int width = bitmapToScale.getWidth()/newSize;
		// Height is derived from the new width so the aspect ratio is kept.
		int height = (int)(width/ratio);
		return scaleBitmap(bitmapToScale, width, height);
	}

	public static Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeigth) {
		// Always returns a new ARGB_8888 bitmap; the source is only drawn from.
		Bitmap bmpScaled = Bitmap.createBitmap(newWidth, newHeigth , Bitmap.Config.ARGB_8888);
		// Create a canvas to draw onto the new bitmap
		Canvas canvas = new Canvas(bmpScaled);
		// The matrix will scale the original image
		Matrix scaler = new Matrix();
		scaler.setScale((float) newWidth / bitmapToScale.getWidth(),
				(float) newHeigth / bitmapToScale.getHeight());
		// The paint parameters are used to do additional effects, like
		// color effects (we don't need them).
		Paint paint = new Paint();
		canvas.drawBitmap(bitmapToScale, scaler, paint);
		return bmpScaled;
	}

}
