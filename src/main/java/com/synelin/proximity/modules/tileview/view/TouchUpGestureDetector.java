/*
 * Sends ACTION_UP events to an optional listener, whose return value becomes the result; any other
 * action, or an up event with no listener, returns true.
 */
package com.synelin.proximity.modules.tileview.view;

import android.view.MotionEvent;

public class TouchUpGestureDetector {
    public interface OnTouchUpListener {
        boolean onTouchUp(MotionEvent event);
    }

    private OnTouchUpListener mOnTouchUpListener;

    public TouchUpGestureDetector(OnTouchUpListener listener) {
        mOnTouchUpListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;

        // getActionMasked removes the pointer-index bits, so only the action code is compared;
        // ACTION_POINTER_UP is a separate code and is not handled here.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // the listener decides the result of ACTION_UP events
                if (mOnTouchUpListener != null) {
                    handled = mOnTouchUpListener.onTouchUp(event);
                }
                break;
        }

        return handled;
    }
}
