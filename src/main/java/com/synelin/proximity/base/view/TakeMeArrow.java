/*
 * Draws a filled triangle inside the padded area of the view. Its left edge runs along the left
 * padding and its tip meets the right padding at mid height. The fill starts black; setColor
 * changes it and redraws.
 */
package com.synelin.proximity.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arrow head beside the "take me" text: a triangle pointing to the right,
 * filled with the colour of the text's background.
 */
public class TakeMeArrow extends View {

    /**
     * Anti-aliasing smooths the slanted edges.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TakeMeArrow(Context context) {
        super(context);
        init();
    }

    public TakeMeArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TakeMeArrow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
    }

    /**
     * invalidate makes the new colour appear without waiting for another layout pass.
     */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();

        // The path object is reused on every draw, so it must be reset before new points are
        // added.
        path.reset();
        path.moveTo(left, top);
        // Example: with height 40 and no vertical padding the tip is at y 20; with top padding 10
        // it is at y 25.
        path.lineTo(right, (top + bottom) / 2f);
        path.lineTo(left, bottom);
        path.close();
        canvas.drawPath(path, paint);
    }
}
