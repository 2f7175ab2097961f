/*
 * Deserialised coordinate pair that can be built directly through create and converted to a cached
 * LatLng.
 */
package com.synelin.navi.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

public class LatLngModel
{
    @Expose
    public Double lat;

    @Expose
    public Double lng;

    public static LatLngModel create(double lat, double lng)
    {
        LatLngModel latLngModel = new LatLngModel();
        latLngModel.lat = lat;
        latLngModel.lng = lng;
        return latLngModel;
    }

    /**
     * Filled on the first toLatLng call and reused afterwards. Later edits to lat or lng are not
     * reflected, and a null lat or lng fails to unbox at conversion.
     */
    private LatLng mLatLng;
    public LatLng toLatLng()
    {
        if (mLatLng == null)
        {
            mLatLng = new LatLng(lat, lng);
        }
        return mLatLng;
    }
}
