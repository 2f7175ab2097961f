/*
 * A level-aware location that builds its LatLng once and resolves its region through the app
 * config, in the same way as GeoLocation.
 */
package com.synelin.navigation.interfaces;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.ConfigManager;

public class MapLocation extends AbstractMapLocation {
    LatLng latLng;
    public MapLocation(double lat, double lng, String levelId) {
        super(lat, lng, levelId);
        latLng = new LatLng(lat, lng);
    }

    @Override
    public String getRegion() {
        return ConfigManager.getInstance().getConfig(AppApplication.app).getRegionFromLatLng(latLng);
    }
}
