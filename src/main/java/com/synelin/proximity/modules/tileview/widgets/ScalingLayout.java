/*
 * Gives each child a size derived from the available size and mScale, and scales the canvas by the
 * same factor when drawing. Measure and layout both pass their size through
 * FloatMathHelper.unscale, and every child gets exactly that size at origin 0,0. setScale
 * invalidates so the next draw uses the new factor.
 */
package com.synelin.proximity.modules.tileview.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.synelin.proximity.modules.tileview.geom.FloatMathHelper;

public class ScalingLayout extends ViewGroup {
	private float mScale;
	
	public ScalingLayout(Context context) {
		super(context);
		
		mScale = 1;
		
		// ViewGroup skips onDraw by default; clearing this flag lets the canvas scaling in onDraw
		// run.
		setWillNotDraw(false);
	}
	
	public void setScale(float scale) {
		mScale = scale;
		invalidate();
	}
	
	public float getScale() {
		return mScale;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec mode is ignored: only the size is read, and every child receives it as EXACTLY.
		final int scaledWidth = FloatMathHelper.unscale(MeasureSpec.getSize(widthMeasureSpec), mScale);
		final int scaledHeight = FloatMathHelper.unscale(MeasureSpec.getSize(heightMeasureSpec), mScale);
		
		final int measureSpecWidth = MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY);
		final int measureSpecHeight = MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY);

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			child.measure(measureSpecWidth, measureSpecHeight);
		}
		
		setMeasuredDimension(scaledWidth, scaledHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int scaledWidth = FloatMathHelper.unscale(r-l, mScale);
		final int scaledHeight = FloatMathHelper.unscale(b-t, mScale);
		
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			
			// GONE children are skipped here, although onMeasure still measures them.
			if (child.getVisibility() == View.GONE)
				continue;
			
			child.layout(0, 0, scaledWidth, scaledHeight);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Canvas.scale applies to all later drawing on this canvas, so the scale is set before
		// super.onDraw.
		canvas.scale(mScale, mScale);

		super.onDraw(canvas);
	}
}
