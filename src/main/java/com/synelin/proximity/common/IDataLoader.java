/*
 * Loads data for a context and reports the outcome to a callback.
 */
package com.synelin.proximity.common;

import android.content.Context;

public interface IDataLoader {
    void getData(Context context, IDataLoaderCallback callback);
}
