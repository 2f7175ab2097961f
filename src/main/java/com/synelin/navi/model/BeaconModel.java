/*
 * Deserialised beacon with identifiers, transmit power and an optional position stored as strings.
 * The position is parsed lazily into a cached LatLng. distanceTo projects two beacons into
 * spherical Mercator metres and measures between the projected points.
 */
package com.synelin.navi.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synelin.navi.geo.Vector;
import com.synelin.navi.map.SphericalMetricConverter;

public class BeaconModel
  {
    /**
     * The JSON key "id" fills name and the key "name" fills id. getId returns the latter.
     */
    @Expose
    @SerializedName("id")
    public String name;
    @Expose
    @SerializedName("name")
    public String id;
    @Expose
    public String major;
    @Expose
    public String minor;
    @Expose
    @SerializedName("tx")
    public String rssi;
    @Expose
    public String lat;
    @Expose
    public String lng;
    @Expose
    public String level;

    private String  placeId;

    /**
     * Parses the "tx" value kept in rssi. It throws if that value is null or not an integer.
     */
    public int getTxPower()
      {
        return Integer.valueOf(rssi);
      }

    public String getId()
      {
        return id;
      }

    public String getPlaceId()
    {
        return placeId;
    }

    public void setPlaceId(String placeId)
    {
        this.placeId = placeId;
    }

    /**
     * Call before getLatLng: empty or whitespace-only coordinates would fail to parse there.
     */
    public boolean hasLatLng()
      {
        return lat != null && lng != null
                && lat.trim().length() > 0
                && lng.trim().length() > 0;
      }

    /**
     * Once filled, later changes to lat or lng are not reflected. Only setLatLng replaces the
     * cached value.
     */
    private LatLng mLatLng;

    public LatLng getLatLng()
      {
        if (mLatLng == null)
          {
            mLatLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
          }

      return mLatLng;
      }

    public double getLat(){
        return getLatLng().latitude;
    }

    public double getLng(){
        return getLatLng().longitude;
    }
    public void setLatLng(LatLng latLng)
    {
        mLatLng = latLng;
    }

    /**
     * The result is in projected Mercator units, which exceed ground metres by about
     * 1/cos(latitude) away from the equator. Both beacons need parseable coordinates.
     */
    public double distanceTo(BeaconModel o)
    {
        SphericalMetricConverter sphericalMetricConverter = new SphericalMetricConverter();

        double[] p = sphericalMetricConverter.fromLatLng(getLatLng());
        double[] b = sphericalMetricConverter.fromLatLng(o.getLatLng());

        Vector pV = Vector.create(p);
        Vector bV = Vector.create(b);

        return pV.distance(bV);
    }
}
