/*
 * Applies a typeface, named in a view's XML attributes or passed directly, to a TextView through
 * the framework font cache, keeping the current typeface when no name or typeface is found.
 */
package com.synelin.proximity.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synelin.proximity.R;

public class CustomFontHelper {

    public static void setCustomFont(TextView textView, Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFont);
        // Index 0 is the first attribute of the CustomFont styleable.
        String customFont = a.getString(0);
        setCustomFont(textView, customFont, context);
        a.recycle();
    }

    public static void setCustomFont(TextView textView, String font, Context context) {
        if(font == null) {
            return;
        }

        Typeface tf = com.torroro.framework.util.FontCache.get(context, font);
        if(tf != null) {
            textView.setTypeface(tf);
        }
    }
}
