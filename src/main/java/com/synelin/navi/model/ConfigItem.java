/*
 * Holds a configured centre as a float pair read as latitude then longitude. coordinates() needs
 * at least two elements.
 */
package com.synelin.navi.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

public class ConfigItem
{
    @Expose
    public float[] noLayerCenter;

    public LatLng coordinates()
      {
        return new LatLng(noLayerCenter[0], noLayerCenter[1]);
      }
}
