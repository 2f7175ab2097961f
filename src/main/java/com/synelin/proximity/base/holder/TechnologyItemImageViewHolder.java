/*
 * Binds a BaseItem as an image tile with a highlighted title and an optional address, and opens
 * the station detail screen when a view with id tourListItemLL is clicked. fill crops the first
 * medium image or shows the placeholder, draws the title over a coloured background through
 * setNiceImageTitle, and hides the address when it is blank. onClick instead reads the item from
 * the clicked view's tag.
 */
package com.synelin.proximity.base.holder;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.utils.TextViewUtilKt;

public class TechnologyItemImageViewHolder extends BaseRecyclerViewHolder implements View.OnClickListener
{

    private BaseImageView image;

    private BaseTextView title;

    private BaseTextView address;

    public TechnologyItemImageViewHolder(View itemView)
    {
        super(itemView);

        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(int position, Object object)
    {
        final BaseItem item = (BaseItem) object;

        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (item.images != null && item.images.size() > 0)
        {
            image.downloadImage(item.images.get(0).medium);
        } else
        {
            image.setImageResource(R.drawable.placeholder);
        }
        setNiceImageTitle(title, item.title);

        if (item.address != null && !item.address.equals(""))
        {
            address.setVisibility(View.VISIBLE);
            address.setText(item.address);
        } else
        {
            address.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only for the tourListItemLL id, and needs that view's tag to hold a BaseItem. It sets
     * the item's type to "stations" on that same object before sending id and type to the detail
     * screen.
     */
    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.tourListItemLL)
        {
            final BaseItem item = (BaseItem) v.getTag();
            item.type = "stations";
            NavigationUtils.create()
                    .setContext(AppApplication.app)
                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addData("contentId", "" + item.id)
                    .addData("contentType", "" + item.type)
                    .setAction(AppGlobals.STATION_DETAIL_ACTION)
                    .navigate();
        }
    }

    /**
     * The two-argument form passes true for singleLineIfTablet.
     */
    protected void setNiceImageTitle(BaseTextView view, String text)
    {
        setNiceImageTitle(view, text, true);
    }

    protected void setNiceImageTitle(BaseTextView view, String text, boolean singleLineIfTablet)
    {
        // A null title returns early, so the view keeps whatever text it had before.
        if (text == null)
        {
            return;
        }
        // draw the coloured background behind the text lines
        int vPadding = (int) GeneralUtils.convertDpToPixel(8, view.getContext());
        // Zero horizontal padding is passed for both sides, with 8 dp of vertical padding
        // converted to pixels.
        int hPadding = (int) GeneralUtils.convertDpToPixel(0, view.getContext());
        TextViewUtilKt.setBackgroundBehindLines(view, ContextCompat.getColor(view.getContext(), R.color.greenBg_T), text, Gravity.START, hPadding, hPadding, vPadding);
    }
}
