/*
 * Wraps either a ShowData or an Event as an IBaseItem so shared list code can show its title and
 * pictures. Each constructor copies the title and wraps each ImageType in an ImageItemAdapter.
 * That adapter hands back the same URI for the thumb, medium and large sizes. The cut style is
 * only stored for whoever sets it, and the subtitle is always null.
 */
package com.synelin.vhsapp.api.model;

import com.synelin.proximity.models.IBaseItem;

import java.util.ArrayList;
import java.util.List;

public class BaseItemAdapter implements IBaseItem {

    /**
     * Exposes a single image URI under all three sizes, so every size getter returns the same
     * string.
     */
    public static class ImageItemAdapter implements IImageItem {

        private String uri;

        public ImageItemAdapter(ImageType item) {
            uri = item.uri;
        }

        @Override
        public String getThumb() {
            return uri;
        }

        @Override
        public String getMedium() {
            return uri;
        }

        @Override
        public String getLarge() {
            return uri;
        }
    }

    private ShowData showData;
    String title, cutStyle;

    public ShowData getShowData() {
        return showData;
    }

    List<IImageItem> images;


    public BaseItemAdapter(ShowData showData) {
        this.showData = showData;
        this.title = showData.description.title;

        // images stays null rather than empty when there are no additional pictures, so getImages
        // can return null.
        if (showData.description.image_additional != null &&
                showData.description.image_additional.size() > 0) {
            images = new ArrayList<>();
            for (ImageType imageType : showData.description.image_additional) {
                images.add(new ImageItemAdapter(imageType));
            }
        }
    }

    /**
     * Items built from an Event leave showData null, so getShowData returns null for them.
     */
    public BaseItemAdapter(Event item) {
        this.title = item.title;

        if (item.image != null && item.image.size() > 0) {
            images = new ArrayList<>();
            for (ImageType imageType : item.image) {
                images.add(new ImageItemAdapter(imageType));
            }
        }
    }

    @Override
    public void setImgCutStyle(String val) {
        cutStyle = val;
    }


    @Override
    public String getImgCutStyle() {
        return cutStyle;
    }

    @Override
    public List<IImageItem> getImages() {
        return images;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

}
