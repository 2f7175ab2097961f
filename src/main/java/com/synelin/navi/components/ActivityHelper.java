/*
 * Wraps a lazily created NearbyHelper for one activity and remembers the object last handed to
 * showNearby. Callers can toggle the nearby panel this way and later read back a single shown item
 * through getSingle.
 */
package com.synelin.navi.components;

import android.support.v7.app.AppCompatActivity;

import com.synelin.navi.model.CommonObjectModel;

import java.util.List;

public class ActivityHelper {
    private NearbyHelper nearby = null;

    private AppCompatActivity mCtx;
    /**
     * Holds whatever was last passed to showNearby: a CommonObjectModel, a List, or null after a
     * toggle hid the panel.
     */
    private Object nowShowing;

    public ActivityHelper(AppCompatActivity context) {
        mCtx = context;
    }

    private void createNearby() {
        if (nearby == null)
            nearby = new NearbyHelper(mCtx);
    }

    public CommonObjectModel getSingle() {
        if (nowShowing != null && (nowShowing instanceof CommonObjectModel)) {
            return (CommonObjectModel) nowShowing;

        }
        return null;
    }

    public ActivityHelper showNearby(Object objs) {
        createNearby();

        nearby.setListener(new NearbyHelper.INearbyHelperCallback() {
            @Override
            public void onHide(int prevShowType) {

            }

            @Override
            public void onShow(int showType) {

            }
        });
        // A null argument closes the panel if it is open. If the panel is already closed, a null
        // argument just stores null and shows nothing.
        if (nearby.isShowing() && objs == null) { // toggle
            nowShowing = null;
            nearby.hide();
        } else {
            nowShowing = objs;

            if (objs instanceof CommonObjectModel) {
                nearby.showItem((CommonObjectModel) objs);
            } else if (objs instanceof List) {
                nearby.showItems((List<CommonObjectModel>) objs);
            }
        }
        
        return this;
    }
}
