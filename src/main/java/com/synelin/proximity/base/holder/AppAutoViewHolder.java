/*
 * Binds a section's items to an auto-scrolling pager with a page indicator, a title and a
 * subtitle. fill sizes the pager area and applies colors and the slide interval from the app
 * config, then setObjects builds the adapter from the section's pictures and starts scrolling. The
 * page listener keeps the title and subtitle in step with the shown page and records the scroll
 * state. The click listener reads that state so taps during a swipe are ignored. Under
 * HomeActivity, page indices run one ahead of item indices.
 */
package com.synelin.proximity.base.holder;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.Prefs;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.adapter.AutoPagerAdapter;
import com.synelin.proximity.base.view.PaddingBackgroundColorSpan;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.Section;
import com.synelin.proximity.modules.autoscrollviewpager.AutoScrollViewPager;
import com.synelin.proximity.modules.pageindicator.CirclePageIndicator;

import java.util.ArrayList;

public class AppAutoViewHolder extends BaseRecyclerViewHolder {

    private ArrayList<BaseItem> objects;

    private AppCompatActivity activity;

    private AutoScrollViewPager autoScrollViewPager = null;

    private RelativeLayout autoScrollLayout = null;

    private CirclePageIndicator circlePageIndicator = null;

    private BaseTextView title = null;

    private BaseTextView subTitle = null;

    /**
     * Last scroll state reported by the pager; clicks act only while it equals SCROLL_STATE_IDLE.
     */
    private int state = 0;

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // On the home screen the pager wraps around: the first and last pages are copies
            if (activity != null && activity instanceof HomeActivity) {

                // Example: with an adapter count of 5, landing on page 4 jumps to page 1 and
                // landing on page 0 jumps to page 3, both without animation.
                if (position == autoScrollViewPager.getAdapter().getCount() - 1) {
                    autoScrollViewPager.setCurrentItem(1, false);
                } else if (position == 0) {
                    autoScrollViewPager.setCurrentItem(autoScrollViewPager.getAdapter().getCount() - 2, false);
                }
                // Shifts the page index to an item index; the bounds check below skips values with
                // no matching item, such as page 0 becoming -1.
                position--;
            }
            if (objects != null && position >= 0 && position < objects.size()) {
                setTitle(objects.get(position).title);
                subTitle.setText(objects.get(position).subtitle);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Qualified because the parameter shadows the holder's field.
            AppAutoViewHolder.this.state = state;
        }
    };

    public AppAutoViewHolder(View itemView) {
        super(itemView);
        ViewFinder.findAll(this, itemView);
    }

    @Override
    public void fill(int position, Object item) {
        Section section = (Section) item;

        // Example: the container fills the width and, with a stored imageFullHeight of 400, gets a
        // height of 520 (1.3 × 400, truncated).
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.autoScrollLayout.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (Prefs.getInstance(getContext()).getInt("imageFullHeight") * 1.3d);
        this.autoScrollLayout.setLayoutParams(layoutParams);

            // The subtitle background is vipLineColor when it is set, otherwise the toolbar
            // background color, and its text uses the toolbar title color.
            String back = ConfigManager.getInstance().getConfig(AppApplication.app).vipLineColor != null ? ConfigManager.getInstance().getConfig(AppApplication.app).vipLineColor : ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor;
            subTitle.setBackgroundColor(GeneralUtils.getColorFromString(back));
            subTitle.setTextColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarTitleColor));
            autoScrollViewPager.setInterval(ConfigManager.getInstance().getConfig(AppApplication.app).slideShowDelay);

        // The holder's context must be an AppCompatActivity, or the cast throws
        // ClassCastException.
        setObjects((AppCompatActivity) getContext(), section);
    }

    /**
     * Needs activity to be set, which setObjects does before its first call. The shadow color 0 is
     * fully transparent. A null str throws, because its length is read.
     */
    private void setTitle(String str) {
        title.setShadowLayer(20, 0, 0, 0);
        int padding = 20;
        title.setPadding(padding, padding, padding, padding);
        Spannable text = new SpannableString(str);
        text.setSpan(new PaddingBackgroundColorSpan(ContextCompat.getColor(activity, R.color.greenBg_T), padding), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(text);
    }

    /**
     * Stores the activity and items, and returns early on a null or empty list, leaving the pager
     * with no new adapter or listeners.
     */
    public void setObjects(final AppCompatActivity activity, Section section) {
        this.activity = activity;
        this.objects = section.items;
        if (objects == null || objects.size() == 0) {
            return;
        }

        autoScrollViewPager.setActivity(activity);
        autoScrollViewPager.addOnPageChangeListener(pagerListener);
        setTitle(objects.get(0).title);
        subTitle.setText(objects.get(0).subtitle);
        // The adapter is built from the section's pictures, while title and click lookups map the
        // page index straight to an item index, shifted by one on the home screen.
        final AutoPagerAdapter adapter = new AutoPagerAdapter(activity, activity.getSupportFragmentManager(), section.getObjectPictures());
        autoScrollViewPager.setAdapter(adapter);
        // On the home screen the pager starts on page 1, the first real item after the leading
        // copy.
        if (activity instanceof HomeActivity)
            autoScrollViewPager.setCurrentItem(1);

        autoScrollViewPager.startAutoScroll();
        autoScrollViewPager.setAutoScrollViewPagerListener(new AutoScrollViewPager.AutoScrollViewPagerListener() {
            @Override
            public void onClicked() {
                // Ignores taps while the pager is being dragged or is settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int extra = activity instanceof HomeActivity ? 1 : 0;
                    // Example: on HomeActivity, page 2 opens item 1; elsewhere page 2 opens item
                    // 2.
                    AppAutoViewHolder.this.getAdapter().getOnItemClickListener().onItemClicked(objects.get(autoScrollViewPager.getCurrentItem() - extra));
                }
            }
        });

        circlePageIndicator.setViewPager(autoScrollViewPager);
        // Hides the dots when the adapter has fewer than two pages.
        if (adapter.getCount() < 2)
            circlePageIndicator.setVisibility(View.GONE);
    }

}
