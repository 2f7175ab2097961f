/*
 * Full-screen activity that pages through gallery images from the intent extras, starting at the
 * given position, with a dot indicator and a close button that finishes it.
 */
package com.synelin.proximity.item.gallery;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torroro.framework.base.views.TintImageView;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppActivity;
import com.synelin.proximity.models.object.ObjectImageItem;
import com.synelin.proximity.modules.pageindicator.CirclePageIndicator;

import java.util.ArrayList;

public class GalleryFullScreen extends AppActivity {

    private ViewPager viewPager = null;
    private CirclePageIndicator circlePageIndicator = null;
    private TintImageView fullClose = null;

    private int position;
    private ArrayList<ObjectImageItem> images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // layoutId is set before super.onCreate so it is already in place when the base class's
        // setup runs.
        layoutId = R.layout.activity_full_gallery;
        super.onCreate(savedInstanceState);

        if (images == null) {
            try {
                // If reading the extras throws, for example when position is missing and a null
                // Integer is unboxed, the activity keeps an empty list and returns without setting
                // up the pager.
                position = (Integer) getIntent().getSerializableExtra("position");
                images = (ArrayList<ObjectImageItem>) getIntent().getSerializableExtra("images");
            } catch (Throwable t) {
                t.printStackTrace();
                images = new ArrayList<>();
                return;
            }
        }

        GalleryFullScreenAdapter fullScreenAdapter = new GalleryFullScreenAdapter(getSupportFragmentManager(), images);
        viewPager.setAdapter(fullScreenAdapter);
        // Opens on the requested image; the indicator is bound only after the adapter and start
        // page are set.
        viewPager.setCurrentItem(position);
        circlePageIndicator.setViewPager(viewPager);

        fullClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
