/*
 * Shows image items in an auto-scrolling pager with dot indicators, inflated from a layout and
 * sized from a stored height. Callers set the image title, then call setObjects, which builds the
 * adapter, starts auto-scroll and wires taps to full screen. A page listener tracks the scroll
 * state, which decides whether a tap opens full screen, and auto-scroll stops when the view leaves
 * the window.
 */
package com.synelin.proximity.base.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.Prefs;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.adapter.AutoPagerAdapter;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.object.ObjectImageItem;
import com.synelin.proximity.modules.autoscrollviewpager.AutoScrollViewPager;
import com.synelin.proximity.modules.pageindicator.CirclePageIndicator;

import java.util.ArrayList;

public class AppAutoLayoutView extends RelativeLayout {

    /**
     * These fields start null and init uses them right after ViewFinder.findAll, so the inflated
     * layout must let that call assign each of them.
     */
    private RelativeLayout autoScrollLayout = null;
    private AutoScrollViewPager autoScrollViewPager = null;
    private CirclePageIndicator circlePageIndicator = null;
    private BaseTextView title = null;
    private BaseTextView subTitle = null;

    private String imageTitle;

    /**
     * Last scroll state reported by the pager; 0 is ViewPager.SCROLL_STATE_IDLE, the only state in
     * which a tap opens full screen.
     */
    private int state = 0;

    public AppAutoLayoutView(Context context) {
        super(context);

        init(context);
    }

    public AppAutoLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public AppAutoLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Must be called before setObjects, which hands the title to the adapter it creates; later
     * calls do not reach an existing adapter.
     */
    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pairs with startAutoScroll in setObjects so the pager stops cycling once the view is off
        // screen.
        autoScrollViewPager.stopAutoScroll();
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_app_auto_layout, null);
        addView(view);

        ViewFinder.findAll(this, view);

        // The cast needs the slideshow container's parent in view_app_auto_layout to be a
        // LinearLayout; any other parent throws ClassCastException here.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)autoScrollLayout.getLayoutParams();
        param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Height in pixels is whatever int is saved under imageFullHeight.
        param.height = Prefs.getInstance(context).getInt("imageFullHeight");
        autoScrollLayout.setLayoutParams(param);

        title.setVisibility(GONE);
        subTitle.setVisibility(GONE);

        autoScrollViewPager.setInterval(ConfigManager.getInstance().getConfig(AppApplication.app).slideShowDelay);
    }

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            AppAutoLayoutView.this.state = state;
        }
    };

    public void setObjects(FragmentManager fragmentManager, ArrayList<ObjectImageItem> objectImageItemArray) {
        autoScrollViewPager.addOnPageChangeListener(pagerListener);

        AutoPagerAdapter adapter = new AutoPagerAdapter(fragmentManager, objectImageItemArray);
        adapter.setImageTitle(imageTitle);
        autoScrollViewPager.setAdapter(adapter);
        autoScrollViewPager.setAutoScrollViewPagerListener(new AutoScrollViewPager.AutoScrollViewPagerListener() {
            @Override
            public void onClicked() {
                // A tap during a swipe or while the pager settles is ignored; the listener must be
                // set before the first idle tap.
                if (state == 0) {
                    autoLayoutViewListener.goFullScreen(autoScrollViewPager.getCurrentItem());
                }
            }
        });
        autoScrollViewPager.startAutoScroll();

        circlePageIndicator.setViewPager(autoScrollViewPager);
        // Null, empty or single-item lists hide the dots, e.g. one image shows no indicator.
        if (objectImageItemArray == null || objectImageItemArray.size() < 2) {
            circlePageIndicator.setVisibility(GONE);
        }
    }

    private AutoLayoutViewListener autoLayoutViewListener;

    public void setAutoLayoutViewListener(AutoLayoutViewListener autoLayoutViewListener) {
        this.autoLayoutViewListener = autoLayoutViewListener;
    }

    public interface AutoLayoutViewListener {
        void getItem(int position);
        void goFullScreen(int position);
    }

}
