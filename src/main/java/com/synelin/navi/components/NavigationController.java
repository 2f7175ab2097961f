/*
 * Controller for the activity lifecycle hooks that can be built only through the static create
 * factory. Its inner view model adds a MapViewFragment into the slotContent container and removes
 * it again through support-library fragment transactions.
 */
package com.synelin.navi.components;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.synelin.ikv.R;
import com.synelin.navi.fragments.MapViewFragment;

public class NavigationController implements IController {
    private ViewModel mView;
    private AppCompatActivity mCtx;

    class ViewModel {
        AppCompatActivity mCtx;

        MapViewFragment mapView;
        FrameLayout mapHolder;


        public ViewModel(AppCompatActivity activity) {
            mCtx = activity;
        }

        /**
         * Each call builds and adds a new fragment and overwrites the mapView reference.
         * commitAllowingStateLoss lets the add go ahead even after the activity's state is saved,
         * but then the change is not kept in that saved state.
         */
        void addMap() {
            mapHolder.setVisibility(View.VISIBLE);
            mapView = new MapViewFragment();

            FragmentManager fragmentManager = mCtx.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.slotContent, mapView);
            fragmentTransaction.commitAllowingStateLoss();
        }

        /**
         * Does nothing until addMap has stored a fragment. The commit is asynchronous, so the
         * fragment is gone only after the transaction executes.
         */
        void removeMap() {
            if (mapView == null)
                return;

            FragmentManager fragmentManager = mCtx.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(mapView);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private NavigationController(AppCompatActivity activity) {
        mCtx = activity;
        mView = new ViewModel(mCtx);

    }

    private boolean showMap, showPath, showBeacons, showPlaces;

    public void initialize() {

    }

    @Override
    public void onStartActivity() {

    }

    @Override
    public void onStopActivity() {
    }

    @Override
    public void onDestroyActivity() {

    }

    public static NavigationController create(AppCompatActivity activity) {
        return new NavigationController(activity);
    }
}
