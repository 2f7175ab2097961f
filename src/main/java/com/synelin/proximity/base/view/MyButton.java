package com.synelin.proximity.base.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Tab button (programs, tour360). Its text is shown as set, with its spans
 * (e.g. the bold date under the day), so it is not turned into capitals.
 */
public class MyButton extends AppCompatButton {

    public MyButton(Context context) {
        super(context);
        init();
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This must run in every constructor, because the superclass constructor has already
        // applied any textAllCaps from the theme or style.
        setAllCaps(false);
    }
}
