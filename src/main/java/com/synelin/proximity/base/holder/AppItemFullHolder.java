/*
 * Binds a BaseItem to a card with an image, a title, an optional subtitle and an optional tag row,
 * laid out according to itemType. fill first sizes the image from dimensions stored in Prefs, then
 * sets the scale type and background and loads the first image. Next it colors the text from the
 * app config, and last it rebuilds the tag views. Subclasses change itemType in their constructors
 * to pick the horizontal or near layout. Views the layout lacks stay null, and the steps that use
 * them are skipped.
 */
package com.synelin.proximity.base.holder;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.Prefs;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.common.ITags;
import com.synelin.proximity.common.components.FlowLayout;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.ItemType;

import java.util.List;

public class AppItemFullHolder extends BaseRecyclerViewHolder {
    public static final String TAG = AppItemFullHolder.class.getSimpleName();
    /**
     * Picks which image variant is loaded; here it is large.
     */
    private String VIEW_IMAGE_SIZE = "large";

    //image
    private LinearLayout imageContainer = null;
    private RelativeLayout imageLayout = null;

    protected BaseImageView image = null;

    //text
    private BaseTextView baseItem_title = null;
    protected BaseTextView subTitle = null;

    //tags holder
    private FlowLayout baseItem_tagsHolder = null;

    /**
     * Layout mode read by fill; subclass constructors overwrite it after super returns, so every
     * fill sees their value.
     */
    protected int itemType = ItemType.FULL;

    public AppItemFullHolder(View itemView) {
        super(itemView);
        ViewFinder.findAll(this, itemView, 2);
    }


    @Override
    public void fill(final int position, Object item) {
        final BaseItem baseItem = (BaseItem)item;

            RelativeLayout.LayoutParams lpImage = (RelativeLayout.LayoutParams) image.getLayoutParams();

            // Full sizing needs imageContainer; a FULL holder whose layout lacks it falls to the
            // last branch and is sized like a near item.
            if (itemType == ItemType.FULL && imageContainer != null) {
                imageContainer.setPadding(0, 0, 0, 0);
                lpImage.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // Example: a stored imageFullHeight of 400 gives an image height of 380.
                lpImage.height = (int) (0.95d * Prefs.getInstance(getContext()).getInt("imageFullHeight"));
            } else if(itemType == ItemType.HORIZONTAL) {
                boolean isTablet = image.getContext().getResources().getBoolean(R.bool.isTablet);
                // Example: a stored itemHorizontalWidth of 200 gives a width of 230. Speakers then
                // get a square image 230 high, and others get 166 on tablets (230 × 0.6875 × 1.05)
                // or 135 on phones (230 × 0.5625 × 1.05), truncated.
                int width = (int) (1.15d * Prefs.getInstance(getContext()).getInt("itemHorizontalWidth"));
                lpImage.width = width;
                if("speakers".equals(baseItem.type)) {
                    lpImage.height = (int) (width * 1f * 1d);
                } else {
                    lpImage.height = (int) (width * (isTablet ? 0.6875f : 0.5625f) * 1.05d);
                }
                if(isTablet) {
                    image.getContext().getResources().getDimensionPixelSize(R.dimen.info_list_item_tab_width);
                }
            } else {
                // Near sizing uses nearWidth at a 16:9 ratio, so a width of 320 gives a height of
                // 180.
                lpImage.width = Prefs.getInstance(getContext()).getInt("nearWidth");
                lpImage.height = (int)(lpImage.width * 0.5625f);
            }
            image.setLayoutParams(lpImage);

                // A missing cut style is filled from the configured default, written into the item
                // itself.
                if (baseItem.img_cut_style == null) {
                    baseItem.img_cut_style = ConfigManager.getInstance().getConfig(AppApplication.app).defaultCutPosition;
                }

                if (baseItem.images != null && baseItem.images.size() != 0) {
                    if (imageLayout != null) {
                        // Needs baseItem.type to be non-null here. Exhibitors keep
                        // adjustViewBounds off and whatever scale type the view already had.
                        if(!baseItem.type.equals("exhibitors")) {
                            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            image.setAdjustViewBounds(true);
                        } else {
                            image.setAdjustViewBounds(false);
                        }
                        // The background behind the image is image_background_color when
                        // configured, otherwise the grey resource.
                        if (ConfigManager.getInstance().getConfig(AppApplication.app).image_background_color != null) {
                            imageLayout.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).image_background_color));
                        } else {
                            imageLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey));
                        }
                    } else {
                        // Layouts without imageLayout crop the image to fill the view.
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    if (VIEW_IMAGE_SIZE.equals("thumb")) {
                        image.downloadImage(baseItem.images.get(0).thumb, R.drawable.placeholder);
                    } else if (VIEW_IMAGE_SIZE.equals("medium")) {
                        image.downloadImage(baseItem.images.get(0).medium, R.drawable.placeholder);
                    } else if (VIEW_IMAGE_SIZE.equals("large")) {
                        image.downloadImage(baseItem.images.get(0).large, R.drawable.placeholder);
                    }
                } else {
                    // Items with no images show the placeholder, cropped.
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setImageResource(R.drawable.placeholder);
                }


        if(AppApplication.app.getConfig().cell_text_center) {
            baseItem_title.setGravity(Gravity.CENTER);
            if(subTitle != null) {
                subTitle.setGravity(Gravity.CENTER);
            }
        }

        // Near items hide the title and subtitle; other modes color them from the configured line
        // colors and set their text.
        if(itemType == ItemType.NEAR) {
            baseItem_title.setVisibility(View.GONE);
            if(subTitle != null) {
                subTitle.setVisibility(View.GONE);
            }
        } else {
            baseItem_title.setTextColor(ContextCompat.getColor(getContext(), R.color.listItemTextColor));
            baseItem_title.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).linesColorBottom));
            if (subTitle != null) {
                subTitle.setTextColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).linesColorTextTop));
                subTitle.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).linesColorTop));
                subTitle.setText(baseItem.subtitle);
            }
            baseItem_title.setText(baseItem.title);
        }

        // Hides the subtitle when its text is empty or only whitespace; in near mode the text is
        // not set above, so this reads what the view already holds.
        if (subTitle != null) {
            if(subTitle.getText() == null || subTitle.getText().toString().trim().length() == 0) {
                subTitle.setVisibility(View.GONE);
            } else {
                subTitle.setVisibility(View.VISIBLE);
            }
        }

            // Tags start hidden on every bind, so a reused holder drops the previous item's tags
            // unless the new item brings some.
            if (baseItem_tagsHolder != null) {
                baseItem_tagsHolder.setVisibility(View.GONE);
            }

            // Tags show only when the item implements ITags, has tagsEnabled set, the layout has a
            // tag holder and the tag list is non-empty.
            if (baseItem instanceof ITags && baseItem.tagsEnabled && baseItem_tagsHolder != null) {
                List<String> strings = ((ITags) baseItem).getTags();
                int textColor = getContext().getResources().getColor(R.color.white);
                int bcgColor = getContext().getResources().getColor(R.color.titleColor);
                if (strings != null && strings.size() > 0) {
                    baseItem_tagsHolder.setVisibility(View.VISIBLE);
                    // Old tag views are cleared first, so rebinding does not duplicate them.
                    baseItem_tagsHolder.removeAllViews();
                    // One params object is shared by all tag views, and each tag gets an 8 px left
                    // margin and 8 px padding in white on titleColor.
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(8, 0, 0, 0);
                    for (String str : strings) {
                        TextView textView = new TextView(getContext());
                        textView.setText(str);
                        textView.setTextColor(textColor);
                        textView.setBackgroundColor(bcgColor);
                        textView.setPadding(8, 8, 8, 8);
                        baseItem_tagsHolder.addView(textView, lp);
                    }
                }
            }
    }

}
