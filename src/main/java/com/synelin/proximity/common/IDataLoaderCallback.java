/*
 * Receives either the loaded data object or the failure's throwable.
 */
package com.synelin.proximity.common;

public interface IDataLoaderCallback {
    void onDataLoaded(Object data);
    void onDataLoadFailed(Throwable throwable);
}
