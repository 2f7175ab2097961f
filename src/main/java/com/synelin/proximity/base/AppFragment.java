/*
 * Abstract fragment base that holds optional loading, error and reload views plus a set of action
 * buttons for subclasses to fill in. It provides helpers to style a title with a padded coloured
 * background span, to set the top margin of the mainContent container, to read the action bar
 * height and to reveal buttons together with their row. Loading state is tracked with canLoad.
 * hideLoading broadcasts a reload-end action through the application.
 */
package com.synelin.proximity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.view.PaddingBackgroundColorSpan;

public abstract class AppFragment extends BaseFragment {
    private static int SELECTED_TAB_INDEX;
    protected View loading = null;
    protected View error = null;
    protected TextView errorText = null;
    protected ImageView errorImg = null;
    protected BaseTextView tvReload = null;

    protected BaseTextView homepage;
    protected BaseTextView satellite;

    protected BaseTextView speaks;
    protected BaseTextView microSite;
    protected BaseTextView download;
    protected BaseTextView floorSelect;
    protected BaseTextView myPos;
    protected BaseTextView contact;
    protected BaseTextView findUs;

    protected BaseTextView save;
    protected BaseTextView unsave;

    protected BaseTextView navigateFromExhibit;

    /**
     * True while no load is shown: showLoading clears it and hideLoading sets it again.
     */
    protected boolean canLoad = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        searchSuperClass = true;
        // Resets the container's top margin to 0 pixels. The helper does nothing unless this
        // view's parent is the mainContent container.
        setActionBarHeightMarginTop(0);
        super.onViewCreated(view, savedInstanceState);
    }

    protected void setNiceImageTitle(BaseTextView textView, String title) {
        if (getActivity() == null)
            return;
        // Shadow colour 0 is fully transparent, so the radius of 20 draws no visible shadow.
        textView.setShadowLayer(20, 0, 0, 0);
        textView.setPadding(20, 20, 20, 20);
        final Spannable sp = new SpannableString(title);

        // The span covers the whole title, from 0 to title.length(). Exclusive on both ends, so
        // text added at either end is not covered.
        sp.setSpan(new PaddingBackgroundColorSpan(ContextCompat.getColor(getActivity(), R.color.greenBg_T), 20), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(sp);
    }

    protected void setActionBarHeightMarginTop(int marginTop) {
        // Only a parent with the mainContent id is touched. It is cast to FrameLayout and its
        // params to RelativeLayout.LayoutParams, so that container must be a FrameLayout inside a
        // RelativeLayout.
        if (getView() == null || getView().getParent() == null || ((ViewGroup) getView().getParent()).getId() != R.id.mainContent)
            return;
        FrameLayout layout = (FrameLayout) getView().getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // Left, right and bottom margins are zeroed; only the top takes the given value.
        params.setMargins(0, marginTop, 0, 0);
        layout.setLayoutParams(params);
    }

    protected int getActionBarHeight() {
        int result = 0;
        TypedValue tv = new TypedValue();
        // Returns 0 when the fragment has no activity or the theme lacks actionBarSize. For
        // example, a 56dp value at density 2.0 gives 112 pixels.
        if (getActivity() != null && getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            result = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return result;
    }

    protected void showButtons(BaseTextView... buttons) {
        for (BaseTextView btn : buttons) {
            // Each button's parent must be a LinearLayout, since it is cast without a check.
            LinearLayout lp = (LinearLayout) btn.getParent();
            // Only a GONE row is revealed; an INVISIBLE row stays hidden along with its button.
            if (lp.getVisibility() == View.GONE) {
                lp.setVisibility(View.VISIBLE);
            }
            btn.setVisibility(View.VISIBLE);
        }
    }

    protected void loadEnded() {
        // Broadcast that the reload has finished
        Intent intent = new Intent("com.synelin.ikv.RELOAD_END");
        // Sent through the application context, so it does not need the fragment to still have an
        // activity.
        AppApplication.app.sendBroadcast(intent);
    }

    protected void showLoading() {
        if (canLoad && loading == null)
            return;
        // Marks a load in progress and clears any error view before showing the loading view.
        canLoad = false;
        hideError();
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loading == null)
            return;

        // Runs whenever the loading view exists, even if no load was shown, so the end broadcast
        // can fire more than once.
        canLoad = true;
        loading.setVisibility(View.GONE);

        loadEnded();
    }

    public void showError() {
        if (error == null)
            return;
        error.setVisibility(View.VISIBLE);
    }

    /**
     * Assumes errorText and errorImg are set whenever error is. This variant swaps the image for
     * the given message.
     */
    protected void showError(String text) {
        if (error == null)
            return;
        error.setVisibility(View.VISIBLE);
        errorText.setText(text);
        errorImg.setVisibility(View.GONE);
    }

    protected void hideError() {
        if (error == null)
            return;
        error.setVisibility(View.GONE);
    }

    public void setReloadBtnVisibility(boolean visible) {
        if (tvReload != null)
            tvReload.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setReloadBtnClickListener(View.OnClickListener listener) {
        if (tvReload != null)
            tvReload.setOnClickListener(listener);
    }
}
