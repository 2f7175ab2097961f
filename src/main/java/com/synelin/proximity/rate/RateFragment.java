package com.synelin.proximity.rate;

import com.synelin.proximity.base.WebViewFragment;

/**
 * Shows the rating page of an event.
 */
public class RateFragment extends WebViewFragment {

    private String ratingUrl;

    /**
     * @param ratingUrl the address of the event's rating page (kept in a field: the activity
     *                  replaces the arguments with its own)
     */
    public static RateFragment newInstance(String ratingUrl) {
        RateFragment fragment = new RateFragment();
        fragment.ratingUrl = ratingUrl;
        return fragment;
    }

    @Override
    protected String getUrl() {
        // Null when the fragment was not made by newInstance.
        return ratingUrl;
    }
}
