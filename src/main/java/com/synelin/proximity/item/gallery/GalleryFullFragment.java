/*
 * Shows one gallery image at full size: the image is downloaded into a BaseImageView with a size
 * bound of 2048, and once it is ready its cached bitmap is moved into a SubsamplingScaleImageView
 * for zooming. setImageKey must be called before the view is created.
 */
package com.synelin.proximity.item.gallery;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.image.cache.BitmapCacher;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.models.object.ObjectImageItem;

public class GalleryFullFragment extends AppFragment {

    private BaseImageView image = null;
    private SubsamplingScaleImageView subsamplingImage = null;

    private ObjectImageItem imageKey;

    public GalleryFullFragment() {
        layoutId = R.layout.fragment_full_gallery_item;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        image.setImageSizeBound(2048);
        image.setReadyListener(new BaseImageView.ReadyListener() {
            @Override
            public void onReady() {
                // The bitmap is looked up in the cache by file name and the plain view is cleared,
                // so only the zoomable view shows the image.
                String fileName = image.getFileName();
                image.setImageBitmap(null);
                subsamplingImage.setImage(ImageSource.bitmap(BitmapCacher.getInstance().getBitmapFromCache(fileName)));
            }
        });
        // The large image is requested, with the placeholder drawable passed alongside it.
        image.downloadImage(imageKey.large, R.drawable.placeholder);
        Log.d("test", "rwa");
    }

    public void setImageKey(ObjectImageItem imageKey) {
        this.imageKey = imageKey;
    }
}
