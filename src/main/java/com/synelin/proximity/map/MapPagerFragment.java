/*
 * Displays one BaseItem as a pager page, showing its first image, title and subtitle. Its
 * arguments must hold "data" and "isGuide", plus "see" in guide mode. In guide mode it shows
 * either a seen marker or a button that marks the item seen and notifies the SeeListener.
 */
package com.synelin.proximity.map;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.base.views.TintImageView;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

public class MapPagerFragment extends BaseFragment {

    private BaseImageView image = null;
    private BaseTextView subTitle = null;
    private BaseTextView title = null;
    private TintImageView readySee = null;
    private BaseTextView readySeeText  = null;

    private boolean isGuide;
    private boolean see;

    /**
     * Kept only in a field, not in the arguments, so a fragment the framework re-creates from
     * saved state has no listener until one is set again.
     */
    private MapPagerAdapter.SeeListener seeListener;

    public void setSeeListener(MapPagerAdapter.SeeListener seeListener) {
        this.seeListener = seeListener;
    }

    public MapPagerFragment() {
        this.layoutId = R.layout.fragment_map_item_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        BaseItem obj = (BaseItem) args.getSerializable("data");
        // Unboxing throws if "isGuide" is missing; both pager adapters always put it.
        isGuide = (Boolean) args.getSerializable("isGuide");
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Uses the medium size of the first image. Without an item or images, the placeholder
        // drawable is shown instead.
        if (obj != null && obj.images != null && obj.images.size() != 0) {
            image.downloadImage(obj.images.get(0).medium,R.drawable.placeholder);
        } else {
            image.setImageResource(R.drawable.placeholder);
        }

        title.setText(obj != null ? obj.title : null);
        subTitle.setText(obj != null ? obj.subtitle : null);
        // A missing or empty subtitle is set to GONE, so it takes no space in the layout.
        if (obj == null || obj.subtitle == null || obj.subtitle.length() == 0)
            subTitle.setVisibility(View.GONE);
        title.setTextColor(ContextCompat.getColor(AppApplication.app, android.R.color.black));
        subTitle.setTextColor(ContextCompat.getColor(AppApplication.app, android.R.color.black));

        if (isGuide) {
            // Read only in guide mode, where MapPagerAdapter always supplies it.
            see = (Boolean) args.getSerializable("see");
            if (see) {
                readySee.setVisibility(View.GONE);
                readySeeText.setVisibility(View.VISIBLE);
            } else {
                readySee.setVisibility(View.VISIBLE);
                // Tapping swaps the button for the seen text and calls onSee. onSee receives no
                // position, and this fragment does not update the adapter's seen flag itself.
                readySee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        readySee.setVisibility(View.GONE);
                        readySeeText.setVisibility(View.VISIBLE);
                        if (seeListener!=null) {
                            seeListener.onSee();
                        }
                    }
                });
            }
        }
    }
}
