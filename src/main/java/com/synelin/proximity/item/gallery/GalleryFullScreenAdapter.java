/*
 * Pager adapter that creates a new GalleryFullFragment for each page and hands it the image at
 * that position; the page count is the size of the list passed to the constructor, which is kept
 * as given and indexed directly by position.
 */
package com.synelin.proximity.item.gallery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.synelin.proximity.models.object.ObjectImageItem;

import java.util.ArrayList;

public class GalleryFullScreenAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ObjectImageItem> images;

    public GalleryFullScreenAdapter(FragmentManager fm, ArrayList<ObjectImageItem> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        GalleryFullFragment galleryFullFragment = new GalleryFullFragment();
        galleryFullFragment.setImageKey(images.get(position));
        return galleryFullFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
