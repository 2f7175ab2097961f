/*
 * Shows one page of a home image pager. The layout is fixed in the constructor, and onViewCreated
 * fills it from the fragment arguments: it either hides the image area for a transparent page, or
 * loads the image URL with a scale mode chosen by the config. A title, when given, is then laid
 * over the image with a padded background span.
 */
package com.synelin.proximity.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.view.PaddingBackgroundColorSpan;
import com.synelin.proximity.manager.ConfigManager;

public class AutoPagerFragment extends BaseFragment {

	private RelativeLayout imageLayout = null;
	private BaseImageView image = null;
    private BaseTextView imageTitle = null;
	private String url = null;

	public AutoPagerFragment() {
		layoutId = R.layout.fragment_home_auto_pager;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Arguments must be set before the view is created. getArguments() returns null otherwise,
		// and the next line would throw.
		Bundle bundle = getArguments();

		if (bundle.getBoolean("isTransparent")) {
			imageLayout.setVisibility(View.GONE);
		} else {
			if (imageLayout.getVisibility() == View.GONE) {
				imageLayout.setVisibility(View.VISIBLE);
			}

			url = bundle.getString("url");

			if (url != null && url.length() > 0) {
				// Any mode other than "scaleAspectFill" fits the whole image inside the area and
				// fills the spare space with the configured colour, or grey when none is set. The
				// config's mode string must not be null for the equals call.
				if (!ConfigManager.getInstance().getConfig(getActivity()).default_image_content_mode.equals("scaleAspectFill")) {
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					if (ConfigManager.getInstance().getConfig(AppApplication.app).image_background_color != null) {
                        imageLayout.setBackgroundColor(
                                GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).image_background_color));
                    } else {
                        imageLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey));
                    }
				} else {
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				image.downloadImage(url, R.drawable.placeholder);

            } else {
                // A null or empty URL shows the placeholder, cropped.
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(R.drawable.placeholder);
            }
        }

        // The title is applied whether or not the page is transparent. Colour 0 is fully
        // transparent, so the shadow layer draws nothing visible, and the span adds 20px of
        // padding around the background.
        if (bundle.getString("imageTitle") != null && getActivity() != null) {
            imageTitle.setShadowLayer(20, 0.0f, 0.0f, 0);
            imageTitle.setPadding(20, 20, 20, 20);
            String s = bundle.getString("imageTitle");
            Spannable spannable = new SpannableString(s);
            spannable.setSpan(new PaddingBackgroundColorSpan(ContextCompat.getColor(getActivity(), R.color.greenBg_T), 20), 0,
                    s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            imageTitle.setVisibility(View.VISIBLE);
            imageTitle.setText(spannable);
        }

    }
}
