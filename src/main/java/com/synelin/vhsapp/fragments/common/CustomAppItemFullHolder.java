/*
 * Binds one list cell: an image sized by the holder's item type plus title and subtitle lines
 * styled from the app config. fill reads sizes from Prefs and colours and flags from ConfigManager
 * each time it is called, and it sets a default crop style on the item itself. It assumes the view
 * fields were filled in when the holder was built, because it uses image, imageLayout, title and
 * subTitle directly.
 */
package com.synelin.vhsapp.fragments.common;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.Prefs;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.IBaseItem;
import com.synelin.proximity.models.ItemType;

import lb.library.R;

public class CustomAppItemFullHolder extends BaseRecyclerViewHolder {

    /**
     * Fixed at "thumb", so fill always loads the thumbnail URL; "medium" and "large" run only if
     * this value changes.
     */
    private String VIEW_IMAGE_SIZE = "thumb";

    private LinearLayout imageContainer = null;
    private RelativeLayout imageLayout = null;
    private BaseImageView image = null;

    private BaseTextView title = null;
    private BaseTextView subTitle = null;

    /**
     * Chooses the sizing branch in fill and whether the text lines are hidden; defaults to FULL.
     */
    protected int itemType = ItemType.FULL;

    public CustomAppItemFullHolder(View itemView) {
        super(itemView);
        // fill dereferences the view fields with no null checks, so they must be set by this
        // lookup.
        ViewFinder.findAll(this, itemView, 1);
    }

    @Override
    public void fill(int position, Object object) {
        IBaseItem item = (IBaseItem)object;

        // The cast requires the image's parent to be a RelativeLayout; otherwise fill throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();

        if (itemType == ItemType.FULL) {
            //init params
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full items stretch to the parent's width and take a stored height, so the image
            // ratio here does not come from the width.
            params.height = Prefs.getInstance(getContext()).getInt("imageFullHeight");
        } else if (itemType == ItemType.HORIZONTAL) {
            params.width = Prefs.getInstance(getContext()).getInt("itemHorizontalWidth");
            // Keeps a 16:9 box, for example a stored width of 320 gives a height of 180; the int
            // cast drops any fraction.
            params.height = (int)((float)params.width * 9f/16f);
        } else {
            // Any type other than FULL and HORIZONTAL, NEAR included, uses the "nearWidth"
            // preference.
            params.width = Prefs.getInstance(getContext()).getInt("nearWidth");
            params.height = (int)((float)params.width * 9f/16f);
        }

        image.setLayoutParams(params);

        if (item.getImgCutStyle() == null) {
            // Writes the config's default crop position back onto the item, so later readers of
            // that item see it as well.
            item.setImgCutStyle(ConfigManager.getInstance().getConfig(AppApplication.app).defaultCutPosition);
        }

        // Only the first image is shown; a null or empty list falls through to the placeholder.
        if ((item.getImages() != null) && (item.getImages().size() != 0)) {
            // Fit-center can leave empty margins, which is why the image layout gets a background
            // colour next.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if (ConfigManager.getInstance().getConfig(AppApplication.app).image_background_color != null) {
                imageLayout.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).image_background_color));
            } else {
                // Falls back to the library grey when the config gives no image background colour.
                imageLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey));
            }

            if (VIEW_IMAGE_SIZE.equals("thumb")) {
                image.downloadImage(item.getImages().get(0).getThumb(), com.synelin.ikv.R.drawable.placeholder);
            } else if (VIEW_IMAGE_SIZE.equals("medium")) {
                image.downloadImage(item.getImages().get(0).getMedium(), com.synelin.ikv.R.drawable.placeholder);
            } else if (VIEW_IMAGE_SIZE.equals("large")) {
                image.downloadImage(item.getImages().get(0).getLarge(), com.synelin.ikv.R.drawable.placeholder);
            }
        } else {
            // The placeholder alone is cropped to fill the box.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(com.synelin.ikv.R.drawable.placeholder);
        }

        if(ConfigManager.getInstance().getConfig(AppApplication.app).cell_text_center) {
            // Gravity is only ever set here, never reset, so it takes effect only when the config
            // flag is true.
            title.setGravity(Gravity.CENTER);
            subTitle.setGravity(Gravity.CENTER);
        }

        if (itemType == ItemType.NEAR) {
            // NEAR cells show only the image; the text lines and their colours are skipped
            // entirely.
            title.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
        } else {

            // The title uses the "bottom" colour pair and the subtitle the "top" pair from the
            // config.
            title.setTextColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).linesColorTextBottom));
            title.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).linesColorBottom));

            subTitle.setTextColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).linesColorTextTop));
            subTitle.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).linesColorTop));

            title.setText(item.getTitle());
            subTitle.setText(item.getSubtitle());
        }
    }
}
