/*
 * TextView drawn turned a quarter turn: it measures and lays out with width and height swapped,
 * then rotates the canvas before drawing. A BOTTOM vertical gravity in XML selects bottom-to-top
 * reading; anything else reads top-to-bottom.
 */
package com.synelin.proximity.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class VerticalTextView extends AppCompatTextView {
	final boolean topDown;

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final int gravity = getGravity();
		// Bottom gravity is replaced by TOP, keeping the horizontal bits, because after rotation
		// the text's start edge is what reads as the bottom.
		if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
			topDown = false;
		} else
			topDown = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures as if the specs were swapped, then swaps the result, so text measured at 200x40
		// reports 40x200.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// The frame keeps its left and top, but its width becomes the assigned height and its
		// height the assigned width.
		return super.setFrame(l, t, l + (b - t), t + (r - l));
	}

	@Override
	public void draw(Canvas canvas) {
		if (topDown) {
			// Turning 90 degrees clockwise swings the content left of the origin, so shifting
			// right by the view's height first brings it back into view; the else branch shifts
			// down by the width and turns -90.
			canvas.translate(getHeight(), 0);
			canvas.rotate(90);
		} else {
			canvas.translate(0, getWidth());
			canvas.rotate(-90);
		}

		// Clips to the view's bounds in the rotated coordinates before the normal TextView drawing
		// runs.
		canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
		super.draw(canvas);
	}
}
