/*
 * Presents a CommonObjectModel as an IMapLocation by copying its coordinates, level id and flags
 * once, at construction. Later changes to the model are not reflected here. The region, by
 * contrast, is looked up from the current app configuration on every getRegion call.
 */
package com.synelin.navigation.util;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.ConfigManager;

public class MapLocationAdapter implements IMapLocation {
    private double lng;
    private double lat;
    private String levelId;
    private Boolean isGPSSignal;
    public Boolean isInside;

    public MapLocationAdapter(CommonObjectModel commonObjectModel) {

        lat = Double.valueOf(commonObjectModel.map_lat);
        lng = Double.valueOf(commonObjectModel.map_lng);
        levelId = commonObjectModel.map_level;
        this.isGPSSignal = commonObjectModel.isGPSSignal;
        this.isInside = commonObjectModel.isInside;
    }

    public double getLat() {
        return lat;
    }

    public String getLevelId() {
        return levelId;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Recomputed from the stored position on every call, so it follows the current configuration
     * at the cost of a lookup each time.
     */
    public String getRegion() {
        return ConfigManager.getInstance().getConfig(AppApplication.app).getRegionFromLatLng(new LatLng(lat, lng));
    }

    @Override
    public Boolean isGPSSignal() {
        return isGPSSignal;
    }

    @Override
    public Boolean isInside() {
        return isInside;
    }

    /**
     * No time is tracked, so this always returns 0.
     */
    public double getTimestamp() {
        return 0;
    }
}
