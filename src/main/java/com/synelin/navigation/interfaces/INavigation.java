/*
 * A navigation source that can be started and stopped. It exposes beacon and GPS locations and
 * dispatches the event codes below to listeners.
 */
package com.synelin.navigation.interfaces;

public interface INavigation extends IEventDispatcher {
    int EVENT_USER_MAP_LOCATION_UPDATE = 5001;
    int EVENT_NAVIGATION_PATH_UPDATE = 5002;
    int EVENT_VISIBLE_BEACONS_UPDATE = 5003;
    int EVENT_BEACONS_UPDATE = 5004;
    int EVENT_SENSORS_UPDATE = 5005;

    void start();

    void stop();

    IMapLocation getBeaconLocaton();

    ILocation getGpsLocation();
}
