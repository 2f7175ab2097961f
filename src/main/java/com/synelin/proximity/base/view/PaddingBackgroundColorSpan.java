/*
 * Paints a solid rectangle behind each line's text, widened by the padding on both sides.
 */
package com.synelin.proximity.base.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.LineBackgroundSpan;

public class PaddingBackgroundColorSpan implements LineBackgroundSpan {

    private int mBackgroundColor;
    private Rect mBgRect;

    private int mPadding;

    public PaddingBackgroundColorSpan(int color, int padding) {
        mBackgroundColor = color;

        mPadding = padding;

        mBgRect = new Rect();
    }

    /**
     * Draws a background rect around the line's text, extended by the padding.
     */
    @Override
    public void drawBackground(Canvas canvas, Paint paint,
                               int left, int right, int top, int baseline, int bottom,
                               CharSequence charSequence, int start, int end,
                               int lineNum) {

        int width = Math.round(paint.measureText(charSequence, start, end));
        // Saved and restored after drawing so the text is still drawn in its own color.
        int paintColor = paint.getColor();

        mBgRect.set(left - mPadding, top - (lineNum != 0 ? -mPadding / 2 : mPadding / 2), left + width + mPadding, bottom + mPadding / 2);
        paint.setColor(mBackgroundColor);
        canvas.drawRect(mBgRect, paint);

        paint.setColor(paintColor);

    }
}
