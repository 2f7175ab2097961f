/*
 * A map marker view that inflates a pin layout into itself, shows either a numbered, color-tinted
 * POI icon or a plain icon, and animates its own scale to mark selection. setSelected and
 * setUnSelected scale the whole view around its center, while setPin shrinks only the inner image,
 * so the two scales multiply: a plain pin that is selected shows its image at 0.5 × 2.2 = 1.1 of
 * its drawable size.
 */
package com.synelin.proximity.map;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.R;

public class MapPin extends RelativeLayout {

    private RelativeLayout poiLayout = null;

    private ImageView poiImage = null;

    private BaseTextView poiTitle = null;

    private long ANIM_TIME = 0;
    private long ANIM_TIME_BACK = 0;

    /**
     * Scale factor of a selected pin, relative to the normal size of 1.
     */
    private float PIN_BIG = 2.2f;

    public MapPin(Context context) {
        super(context);
        init(context);
    }

    public MapPin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapPin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setSelected() {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(this, "scaleX", PIN_BIG);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(this, "scaleY", PIN_BIG);
        scaleDownX.setDuration(ANIM_TIME);
        scaleDownY.setDuration(ANIM_TIME);

        // The pivot goes at the view center so the pin grows in place instead of from its top-left
        // corner; this uses integer division, so a 45 px wide pin pivots at 22.
        this.setPivotX(this.getWidth() / 2);
        this.setPivotY(this.getHeight() / 2);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);

        scaleDown.start();
    }

    public void setUnSelected() {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(this, "scaleX", 1);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(this, "scaleY", 1);
        scaleDownX.setDuration(ANIM_TIME_BACK);
        scaleDownY.setDuration(ANIM_TIME_BACK);

        this.setPivotX(this.getWidth() / 2);
        this.setPivotY(this.getHeight() / 2);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);

        scaleDown.start();
    }

    private void init(final Context context) {
        // ViewGroups skip their own drawing by default, and this turns it back on.
        setWillNotDraw(false);
        View view = LayoutInflater.from(context).inflate(R.layout.view_map_pin_item, null);
        addView(view);

        ViewFinder.findAll(this, view);
    }

    public int setNumber(int number, int color) {
        poiImage.setImageResource(R.drawable.ic_poi);
        poiImage.setColorFilter(color);
        poiTitle.setText(number+"");
        // Returns the width in pixels of the unscaled ic_poi bitmap, taken from resources, not the
        // measured size of this view.
        return ((BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.ic_poi)).getBitmap().getWidth();
    }

    public void setPin() {
        poiImage.setImageResource(R.drawable.ic_poi_simple);
        poiImage.setScaleX(0.5f);
        poiImage.setScaleY(0.5f);
    }

    public void setPin(int res) {
        poiImage.setImageResource(res);
        poiImage.setScaleX(0.5f);
        poiImage.setScaleY(0.5f);
    }
}
