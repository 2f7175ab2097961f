/*
 * Static helpers that recolor drawables: two load a resource into an ImageView with a tint, and
 * one recolors the compound drawables already set on a TextView.
 */
package com.torroro.framework.util;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;
import android.widget.TextView;

public class TintUtil {

    public static void tintVector(ImageView imageView, int color, int drawable) {
        // Goes through VectorDrawableCompat so vector resources load on API levels without native
        // vector support.
        Drawable coloredDrawable = VectorDrawableCompat.create(imageView.getContext().getResources(), drawable, null);
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // from the same resource; wrap lets DrawableCompat tint on older API levels.
        coloredDrawable = DrawableCompat.wrap(coloredDrawable.mutate());
        DrawableCompat.setTint(coloredDrawable, color);
        imageView.setImageDrawable(coloredDrawable);
    }

    public static void tint(ImageView imageView, int color, int drawable) {
        Drawable coloredDrawable = imageView.getContext().getResources().getDrawable(drawable);
        coloredDrawable = DrawableCompat.wrap(coloredDrawable.mutate());
        DrawableCompat.setTint(coloredDrawable, color);
        imageView.setImageDrawable(coloredDrawable);
    }

    @SuppressLint("NewApi")
    public static void setTextViewDrawableColor(TextView textView, int color) {
        // Covers the start, top, end and bottom slots; empty slots are null and are skipped.
        for (Drawable drawable : textView.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                // On API 21 and up the tint is also set; the SRC_IN filter is applied on every
                // level and paints the color through the drawable's shape.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    drawable.setTint(color);
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }
}
