/*
 * Shows an ObjectMainAdvert in one of two modes chosen by its type. "button" shows only a colored
 * button, with an optional icon loaded by Picasso. Any other type shows the image, text and
 * chevron, tinted with the title color. The button and the whole row both report clicks to the
 * listener with the advert last bound by fill.
 */
package com.synelin.proximity.home.data;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.models.object.ObjectMainAdvert;

public class HomeItemMainAdvert extends BaseRecyclerViewHolder {

    private Button homeMainAdvertButton;
    private BaseImageView homeMainAdvertImage;
    private BaseTextView homeMainAdvertText;
    private ImageView chevron;
    private HomeItemMainAdvertListener listener;
    /**
     * This is set by fill, so a click before the first bind passes null.
     */
    private ObjectMainAdvert advert;
    // Picasso holds its target only weakly: the row keeps it until the icon is loaded
    private Target iconTarget;

    public interface HomeItemMainAdvertListener {
        void onMainAdvert(ObjectMainAdvert advert);
    }

    public HomeItemMainAdvert(View view) {
        super(view);

        homeMainAdvertButton = ButterKnife.findById(view , R.id.homeMainAdvertButton);

        homeMainAdvertImage = ButterKnife.findById(view , R.id.homeMainAdvertImage);
        homeMainAdvertText = ButterKnife.findById(view , R.id.homeMainAdvertText);
        chevron = ButterKnife.findById(view ,R.id.homeMainAdvertChevron);
        homeMainAdvertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClick();
            }
        });
    }

    /**
     * Without a listener, the click is ignored.
     */
    void handleClick() {
        if (listener != null) {
            listener.onMainAdvert(advert);
        }
    }

    public void setListener(HomeItemMainAdvertListener listener) {
        this.listener = listener;
    }

    @Override
    public void fill(int position, Object data) {
        advert = (ObjectMainAdvert) data;
        // Only the exact lowercase "button" selects this branch. Any other value, including null,
        // takes the image branch.
        if (advert.type != null && "button".equals(advert.type)) {
            homeMainAdvertButton.setVisibility(View.VISIBLE);
            homeMainAdvertButton.setGravity(Gravity.CENTER|Gravity.CENTER);
            // These padding values are raw pixels, not dp.
            homeMainAdvertButton.setPadding(80, 8, 80, 8);

            homeMainAdvertImage.setVisibility(View.GONE);
            homeMainAdvertText.setVisibility(View.GONE);
            chevron.setVisibility(View.GONE);

            // Each color is parsed in its own try block, so a bad background color does not stop
            // the text color. On failure the stack trace is printed and the previous color stays.
            try {
                homeMainAdvertButton.setBackgroundColor(GeneralUtils.getColorFromString(advert.buttonBackgroundColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                homeMainAdvertButton.setTextColor(GeneralUtils.getColorFromString(advert.titleColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // advert.text must be non-null in both branches.
            homeMainAdvertButton.setText(advert.text.getLanguageString(AppApplication.app));

            // Without an image no icon load starts, so an icon set by an earlier bind stays on a
            // recycled button.
            if (advert.image != null) {
                iconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        BitmapDrawable icon = new BitmapDrawable(getContext().getResources(), bitmap);
                        // The icon is fixed at 64 by 64 pixels whatever the bitmap size.
                        // setCompoundDrawables draws using the bounds set here, so the bounds are
                        // required.
                        int w = 64;
                        int h = 64;
                        icon.setBounds(0, 0, w, h);
                        homeMainAdvertButton.setCompoundDrawables(icon, null, null, null);
                        // This is an 18-pixel gap between the icon and the button text.
                        homeMainAdvertButton.setCompoundDrawablePadding(18);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                // The target is stored in iconTarget before loading, so a bind that replaces it
                // lets the earlier load's target go.
                Picasso.with(this.getContext()).load(advert.image).placeholder(R.drawable.placeholder).into(iconTarget);
            }
        } else {

            // Image mode hides the button and shows the image, text and chevron.
            homeMainAdvertButton.setVisibility(View.GONE);

            homeMainAdvertImage.setVisibility(View.VISIBLE);
            homeMainAdvertText.setVisibility(View.VISIBLE);
            chevron.setVisibility(View.VISIBLE);

            homeMainAdvertImage.downloadImage(advert.image,R.drawable.placeholder);
            homeMainAdvertText.setText(advert.text.getLanguageString(AppApplication.app));

            // One parsed color is used for both the text and the chevron tint. Unlike the button
            // branch, no try block surrounds this parse.
            int textColor = GeneralUtils.getColorFromString(advert.titleColor);
            homeMainAdvertText.setTextColor(textColor);
            chevron.setColorFilter(textColor);
        }
    }
}
