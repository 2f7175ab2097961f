/*
 * Operations a navigation screen offers its helpers: controller access, choosing GPS or beacon
 * location source, recording, level and selection changes, and moving to the user.
 */
package com.synelin.navigation.interfaces;

import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navigation.controllers.NavigationViewController;
import com.synelin.navigation.controllers.UserNavigationController;

public interface INavigationActivityControl {
    UserNavigationController navigationController();
    NavigationViewController viewController();

    void setLocationSource(int source);

    void startRecording(boolean startBluetooth);

    void mapMovedOrChanged();

    void setSelectedObject(CommonObjectModel object, boolean panOnMap);

    void setCurrentLevel(String levelId);

    void goToUser();


    /**
     * Values accepted by setLocationSource.
     */
    public static final int LOCATION_SOURCE_GPS = 1;
    public static final int LOCATION_SOURCE_BEACONS = 2;

    void demoTogglePause();
}
