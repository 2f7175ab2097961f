/*
 * Contract for list items exposing a title, a subtitle, images and an image cut style; each image
 * offers thumb, medium and large variants.
 */
package com.synelin.proximity.models;

import java.util.List;

public interface IBaseItem
{
    String getTitle();
    String getSubtitle();
    List<IImageItem> getImages();

    void setImgCutStyle(String imgCutStyle);
    String getImgCutStyle();

    interface IImageItem
    {
        String getThumb();
        String getMedium();
        String getLarge();
    }
}
