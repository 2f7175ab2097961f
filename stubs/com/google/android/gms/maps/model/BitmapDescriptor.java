/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (not served here):
 * the image of a marker or ground overlay, given as a drawable resource or a bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in read-back: the drawable resource id, or 0 when made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in read-back: the bitmap, or null when made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
