/*
 * Manages the nearby panel: a NearbyFragment placed in the activity's nearbySlot frame, showing
 * either one object or a list. showItem and showItems create the fragment on demand and wire its
 * close button to hide, which removes the fragment again. isShowing and showType track the panel's
 * state, and an optional callback is told of each show and hide.
 */
package com.synelin.navi.components;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.synelin.ikv.R;
import com.synelin.navi.fragments.NearbyFragment;
import com.synelin.navi.model.CommonObjectModel;

import java.util.List;

public class NearbyHelper {
    public static final int SHOW_TYPE_UNDEFINED = 0;
    public static final int SHOW_TYPE_SINGLE = 1;
    public static final int SHOW_TYPE_LIST = 2;


    private AppCompatActivity mCtx;
    private NearbyFragment nearby;
    private FrameLayout nearbySlot;
    private INearbyHelperCallback mListener;
    /**
     * Holds one of the SHOW_TYPE constants and is reset to SHOW_TYPE_UNDEFINED after each hide.
     */
    private int showType = SHOW_TYPE_UNDEFINED;

    public NearbyHelper(AppCompatActivity context) {
        mCtx = context;
        nearbySlot = (FrameLayout) mCtx.findViewById(R.id.nearbySlot);
    }

    public NearbyHelper setListener(@NonNull INearbyHelperCallback listener) {
        this.mListener = listener;
        return this;
    }

    private boolean isShowing = false;

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * commitNow runs the removal synchronously, so the fragment is gone before the slot is hidden
     * and the state is reset. onHide receives the type that was showing, so showType must be
     * cleared only after that call.
     */
    private synchronized void removeNearby() {

        if (nearby == null)
            return;

        FragmentManager fragmentManager = mCtx.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(nearby);
        fragmentTransaction.commitNowAllowingStateLoss();


        nearbySlot.setVisibility(View.GONE);
        isShowing = false;
        nearby = null;
        if (mListener != null) {
            mListener.onHide(showType);
        }
        showType = SHOW_TYPE_UNDEFINED;

    }

    /**
     * Returns early while a fragment exists, so showItem and showItems can swap the panel's
     * contents without adding the fragment again. onShow fires before the callers set showType, so
     * on a first show it reports SHOW_TYPE_UNDEFINED, the value left by construction or by a hide.
     */
    private synchronized void createNearby() {
        if (nearby != null)
            return;

        nearbySlot.setVisibility(View.VISIBLE);
        nearby = NearbyFragment.newInstance();

        FragmentManager fragmentManager = mCtx.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.nearbySlot, nearby);
        fragmentTransaction.commitNowAllowingStateLoss();
        isShowing = true;
        if (mListener != null)
            mListener.onShow(showType);
    }

    /**
     * The fragment's close listener is registered again on every call so that a close click always
     * reaches hide.
     */
    public void showItems(List<CommonObjectModel> list) {
        createNearby();
        showType = SHOW_TYPE_LIST;
        nearby.showList(list);
        nearby.setListener(new NearbyFragment.INearbyCallback() {
            @Override
            public void onCloseClicked() {
                NearbyHelper.this.hide();
            }
        });
    }

    public void showItem(CommonObjectModel single) {
        createNearby();
        showType = SHOW_TYPE_SINGLE;
        nearby.showSingle(single);
        nearby.setListener(new NearbyFragment.INearbyCallback() {
            @Override
            public void onCloseClicked() {
                NearbyHelper.this.hide();
            }
        });
    }

    public void hide() {
        removeNearby();
    }

    public interface INearbyHelperCallback {
        void onHide(int prevShowType);

        void onShow(int currentShowType);
    }
}
