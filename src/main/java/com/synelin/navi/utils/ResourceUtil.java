package com.synelin.navi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v7.content.res.AppCompatResources;

public class ResourceUtil
{
    /**
     * Get a drawable resource (bitmap or vector) as a bitmap, e.g. for a map marker icon.
     *
     * @param context    Context to resolve the resource with.
     * @param drawableId Drawable resource id.
     * @return the bitmap, drawn at the drawable's intrinsic size.
     */
    public static Bitmap getBitmap(Context context, @DrawableRes int drawableId)
    {
        Drawable drawable = AppCompatResources.getDrawable(context, drawableId);
        // A BitmapDrawable already holds a bitmap, so that bitmap is returned as it is instead of
        // being drawn again.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Vector and shape drawables can report -1 when they have no intrinsic size; the floor of
        // 1 keeps createBitmap from getting a size of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; a drawable's bounds start empty, and it would then draw
        // nothing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
