/*
 * A TextView that, when inflated from XML, applies a font named by the FontableView customFont
 * attribute and compound drawables from its *Compat attributes. The font is looked up through
 * FontCache, and a lookup that throws is caught and reported as a false return. Drawable
 * attributes only override the sides they name, so sides set by other means are kept. Code that
 * builds the view directly must call setCustomFont(Context, String) itself.
 */
package com.torroro.framework.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

import com.torroro.framework.R;
import com.torroro.framework.util.FontCache;

/**
 * Description: 자동 폰트 설정이 들어간 TextView. layout에서 customFont Style에 폰트 위치 스트링을 넣으면
 *  해당 폰트로 자동으로 설정된다.
 */
@SuppressWarnings("unused")
public class BaseTextView extends AppCompatTextView {

    /**
     * Without attributes nothing is read, so neither a custom font nor the compat drawables are
     * applied here.
     */
    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
        setDrawables(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
        setDrawables(context, attrs);
    }

    /**
     * Reads the customFont string and delegates to the public overload; its boolean result is
     * ignored, so a lookup that throws leaves the typeface as inflated.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontableView);
        String font = typedArray.getString(R.styleable.FontableView_customFont);
        setCustomFont(context, font);
        typedArray.recycle();
    }

    private void setDrawables(Context context, AttributeSet attrs) {
        // With no attributes there is nothing to override, and the drawables already on the view
        // stay.
        if (attrs == null) return;

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FontableView);

        Drawable drawableStart = null;
        Drawable drawableEnd = null;
        Drawable drawableBottom = null;
        Drawable drawableTop = null;

        // From Lollipop on, TypedArray.getDrawable can inflate the resource itself; older versions
        // read the raw resource id and go through AppCompatResources, which can also load vector
        // drawables there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawableStart = a.getDrawable(R.styleable.FontableView_drawableStartCompat);
            drawableEnd = a.getDrawable(R.styleable.FontableView_drawableEndCompat);
            drawableBottom = a.getDrawable(R.styleable.FontableView_drawableBottomCompat);
            drawableTop = a.getDrawable(R.styleable.FontableView_drawableTopCompat);
        } else {
            // -1 marks an attribute that was not set, so that side is left null and later filled
            // from the current drawables.
            int drawableStartId = a.getResourceId(R.styleable.FontableView_drawableStartCompat, -1);
            int drawableEndId = a.getResourceId(R.styleable.FontableView_drawableEndCompat, -1);
            int drawableBottomId = a.getResourceId(R.styleable.FontableView_drawableBottomCompat, -1);
            int drawableTopId = a.getResourceId(R.styleable.FontableView_drawableTopCompat, -1);

            if (drawableStartId != -1)
                drawableStart = AppCompatResources.getDrawable(context, drawableStartId);
            if (drawableEndId != -1)
                drawableEnd = AppCompatResources.getDrawable(context, drawableEndId);
            if (drawableBottomId != -1)
                drawableBottom = AppCompatResources.getDrawable(context, drawableBottomId);
            if (drawableTopId != -1)
                drawableTop = AppCompatResources.getDrawable(context, drawableTopId);
        }

        // The relative array is ordered start, top, end, bottom; any side still null keeps
        // whatever drawable the view already has, e.g. one set by android:drawableTop.
        Drawable[] current = getCompoundDrawablesRelative();
        if (drawableStart == null) drawableStart = current[0];
        if (drawableTop == null) drawableTop = current[1];
        if (drawableEnd == null) drawableEnd = current[2];
        if (drawableBottom == null) drawableBottom = current[3];

        // Each drawable is sized to its intrinsic width and height.
        setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom);

        a.recycle();
    }

    /**
     * Returns true once FontCache returned without throwing and the typeface was set; on an
     * exception it prints the trace and returns false, leaving the typeface unchanged.
     */
    public boolean setCustomFont(Context ctx, String fontName) {
        Typeface typeface;
        try {
            typeface = FontCache.get(ctx, fontName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        setTypeface(typeface);
        return true;
    }

    /**
     * ORs the flag in, so other paint flags such as anti-aliasing are kept.
     */
    public void setUnderLine() {
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Only the last laid-out line is checked: with maxLines=2 and overflowing text, line index 1
     * has an ellipsis count above 0, giving true. Before the first layout getLayout() is null and
     * the result is false.
     */
    public boolean isEllipsized() {
        Layout layout = getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if(lines > 0){
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if(ellipsisCount > 0){
                    return true;
                }
            }
        }
        return false;
    }
}
