/*
 * Builds and fires an Intent through a fluent builder: create returns a fresh instance, the
 * setters record the target, extras and mode, and navigate assembles the Intent and then starts,
 * returns or finishes. Modes are checked in the order for-result, go-back, finish, then a plain
 * start, so when several are set only the first one applies. When both an Activity and a plain
 * Context are set, the Activity is used.
 */
package com.torroro.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

public class NavigationUtils {

    /**
     * Request code used for startActivityForResult when no result code was set.
     */
    public static final int DEFAULT_RESULT_CODE = 666;
    private Activity activity;
    private Context context;
    private String action;
    private Class clazz;
    private Serializable data;
    private Bundle extras;
    /**
     * A value of -1 in either field means it was not set.
     */
    private int intentFlags, resultCode = -1;
    private boolean finish = false, forResult = false, goBack = false;
    private HashMap<String, Object> dataMap;

    public static NavigationUtils create() {
        return new NavigationUtils();
    }

    private NavigationUtils() {
        activity = null;
        clazz = null;
        data = null;
        dataMap = null;
        extras = null;
        intentFlags = -1;
        finish = false;
        forResult = false;
        goBack = false;
    }

    public NavigationUtils setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public NavigationUtils setContext(Context context) {
        this.context = context;
        return this;
    }

    public NavigationUtils setClazz(Class clazz) {
        this.clazz = clazz;
        return this;
    }

    public NavigationUtils setData(Serializable data) {
        this.data = data;
        return this;
    }

    /**
     * The map is created lazily, and a repeated tag replaces the earlier value.
     */
    public NavigationUtils addData(String tag, Object data) {
        if (dataMap == null)
            dataMap = new HashMap<>();
        dataMap.put(tag, data);
        return this;
    }

    public NavigationUtils addExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public NavigationUtils setIntentFlags(int flags) {
        this.intentFlags = flags;
        return this;
    }

    public NavigationUtils setAction(String action) {
        this.action = action;
        return this;
    }

    public NavigationUtils setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public NavigationUtils setFinish() {
        this.finish = true;
        return this;
    }

    public NavigationUtils setForResult() {
        this.forResult = true;
        return this;
    }

    public NavigationUtils setGoBack() {
        this.goBack = true;
        return this;
    }

    public void navigate() {
        // Does nothing without a sender or without a target; either a class or an action is enough
        // as a target.
        if ((activity == null && context == null) || (clazz == null && action == null))
            return;

        Intent i = new Intent();

        if (intentFlags != -1)
            i.addFlags(intentFlags);

        if (data != null)
            i.putExtra("data", data);

        // Each value is cast to Serializable, so a non-Serializable value throws
        // ClassCastException here.
        if (dataMap != null)
            for (String tag : dataMap.keySet())
                i.putExtra(tag, (Serializable) dataMap.get(tag));

        // The bundle is added after the single entries, so its keys override matching "data" or
        // map keys.
        if (extras != null)
            i.putExtras(extras);

        if (action != null)
            i.setAction(action);

        if (clazz != null)
            i.setClass(activity != null ? activity : context, clazz);

        if (activity != null) {
            // The result code is passed as the request code: after setResultCode(5) it starts with
            // 5, otherwise with 666.
            if (forResult)
                activity.startActivityForResult(i, resultCode != -1 ? resultCode : DEFAULT_RESULT_CODE);
            else if (goBack) {
                // Go-back returns the built Intent as the result data with RESULT_OK and closes
                // this activity.
                activity.setResult(Activity.RESULT_OK, i);
                activity.finish();
            } else {
                if (finish) {
                    activity.startActivity(i);
                    activity.finish();
                } else
                    activity.startActivity(i);
            }
        } else if (context != null) {
            // With only a Context, the for-result, go-back and finish modes act only when it is an
            // Activity and are otherwise silently skipped; only a plain start works with any
            // context.
            if (forResult) {
                if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(i, resultCode != -1 ? resultCode : DEFAULT_RESULT_CODE);
            } else if (goBack) {
                if (context instanceof Activity) {
                    ((Activity) context).setResult(Activity.RESULT_OK, i);
                    ((Activity) context).finish();
                }
            } else {
                if (finish) {
                    if (context instanceof Activity) {
                        context.startActivity(i);
                        ((Activity) context).finish();
                    }
                } else
                    context.startActivity(i);
            }
        }
    }
}
