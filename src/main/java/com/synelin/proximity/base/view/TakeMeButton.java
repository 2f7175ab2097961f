/*
 * Custom FrameLayout that inflates a text view and an arrow, then lets callers set the text and
 * color both pieces together. The constructors pass the view and its inflated layout to
 * ViewFinder.findAll. setContent and changeColor then call methods on takeMeText and takeMeArrow,
 * so both fields must be non-null by then or those calls throw NullPointerException.
 */
package com.synelin.proximity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.R;

public class TakeMeButton extends FrameLayout {
    private TakeMeArrow takeMeArrow = null;
    private BaseTextView takeMeText = null;

    public TakeMeButton(Context context) {
        super(context);
        init(context);
    }

    public TakeMeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TakeMeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With a null parent, the root layout params from the XML are dropped, and addView gives
        // the child FrameLayout's default params instead.
        View layout = LayoutInflater.from(context).inflate(R.layout.view_take_me, null);
        addView(layout);
        ViewFinder.findAll(this, layout);

    }

    /**
     * The arrow gets the same color as the text background, so the two read as one shape, and both
     * are drawn at 0.8 alpha.
     */
    public void setContent(String text, int textColor, int backColor) {
        this.takeMeText.setText(text);
        this.takeMeText.setTextColor(textColor);
        this.takeMeText.setBackgroundColor(backColor);
        this.takeMeText.setAlpha(0.8f);
        this.takeMeArrow.setColor(backColor);
        this.takeMeArrow.setAlpha(0.8f);
    }

    /**
     * Keeps the current text and text color and repeats only the background part of setContent.
     */
    public void changeColor(int backColor) {
        this.takeMeText.setBackgroundColor(backColor);
        this.takeMeText.setAlpha(0.8f);
        this.takeMeArrow.setColor(backColor);
        this.takeMeArrow.setAlpha(0.8f);
    }
}
