/*
 * A location without a level. Its LatLng is built once in the constructor, so getRegion can ask
 * the app config which region contains the point, for example (1.5,2.0).
 */
package com.synelin.navigation.interfaces;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.ConfigManager;

public class GeoLocation extends AbstractLocation {
    LatLng latLng;

    public GeoLocation(double lat, double lng) {
        super(lat, lng);
        latLng = new LatLng(lat, lng);
    }

    @Override
    public String toString() {
        return new StringBuffer("(").append(getLat()).append(",").append(getLng()).append(")").toString();
    }

    @Override
    public String getRegion() {
        return ConfigManager.getInstance().getConfig(AppApplication.app).getRegionFromLatLng(latLng);
    }
}
