/*
 * Callback that receives each UserNavigatorEngine.Location passed to onLocationUpdated.
 */
package com.synelin.navi.engine;

public interface IUpdateLocation {
    void onLocationUpdated(UserNavigatorEngine.Location loc);
}
