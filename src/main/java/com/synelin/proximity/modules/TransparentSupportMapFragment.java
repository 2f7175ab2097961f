/*
 * Map fragment that lays a full-size transparent FrameLayout over the view produced by
 * SupportMapFragment. The layer is built with the application context from AppApplication.app, and
 * lifecycle handling otherwise stays with the superclass.
 */
package com.synelin.proximity.modules;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;
import com.synelin.proximity.AppApplication;

public class TransparentSupportMapFragment extends SupportMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The superclass builds the map view; the cast below assumes it is a ViewGroup.
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(AppApplication.app);

        int backgroundColor = ContextCompat.getColor(AppApplication.app,android.R.color.transparent);

        frameLayout.setBackgroundColor(backgroundColor);
        // Skips the overlay when super returns null; added last, the layer draws above the map's
        // other children and fills the whole view.
        if (view != null) {
            ((ViewGroup) view).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
