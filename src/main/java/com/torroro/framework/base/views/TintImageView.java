/*
 * An ImageView that darkens itself while pressed: a touch down applies tintColor as a color
 * filter, and up or cancel removes it. The color comes from the TintView tintColor attribute,
 * setTintColor(int), or the default.
 */
package com.torroro.framework.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torroro.framework.R;

/**
 * Description: click시 반투명 처리 Tint이미지 뷰
 */
public class TintImageView extends AppCompatImageView {

    /**
     * ARGB value: black with alpha 0x50 out of 0xFF.
     */
    private int tintColor = 0x50000000;

    public TintImageView(Context context) {
        super(context);
        setTintColor(context, null);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTintColor(context, attrs);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTintColor(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Super still runs, so click handling works; returning true consumes every gesture, so the
        // matching up or cancel arrives and clears the filter.
        super.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN : {
                this.setColorFilter(tintColor);
                break;
            }
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL : {
                setColorFilter(null);
                break;
            }
        }

        return true;
    }

    private void setTintColor(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TintView);
        // The field's current value is the default, so a missing attribute or null attrs keeps
        // 0x50000000.
        this.tintColor = typedArray.getInt(R.styleable.TintView_tintColor, tintColor);
        typedArray.recycle();
    }

    /**
     * Takes effect on the next touch down; a filter already showing keeps the old color.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }
}
