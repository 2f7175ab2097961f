/*
 * Holds the user's position, level and area as a mutable record. Position changes go through
 * updateLatLng(), which reports whether anything moved. Equality and hashing consider only
 * latitude and longitude, so two locations on different levels or areas still compare equal.
 */
package com.synelin.navi.engine.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Class describes the user's current location (position, level and area).
 */

public class UserLocation {
    public Double lat;
    public Double lng;
    public String level;
    public String area;

    /**
     * The fields are Double and String, both immutable, so copying the references gives an
     * independent copy.
     */
    public UserLocation copy() {
        UserLocation l = new UserLocation();
        l.lat = this.lat;
        l.lng = this.lng;
        l.level = this.level;
        l.area = this.area;
        return l;
    }


    /**
     * Unboxes lat and lng, so both must be set, as isValid() checks.
     */
    public LatLng getLatLng() {
       return new LatLng(lat, lng);

    }

    public boolean updateLatLng(LatLng latLng) {
        // Each coordinate is checked on its own, so the result is true if either one was unset or
        // differed; a null argument leaves both untouched and returns false.
        boolean changed = false;
        if (latLng == null) {
            return changed;
        }
        // The Double is unboxed here, so this compares values rather than object identity.
        if (lat == null || lat != latLng.latitude) {
            changed = true;
            lat = latLng.latitude;
        }

        if (lng == null || lng != latLng.longitude ) {
            changed = true;
            lng = latLng.longitude;
        }

        return changed;
    }
    /**
     * Returns whether both lat and lng are set
     */
    public boolean isValid() {

        return lat != null && lng != null;
    }

    @Override
    public String toString() {
        return "UserLocation (lat: " + lat+ ", lng: "+lng+")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        UserLocation that = (UserLocation) o;

        if (lat != null ? !lat.equals(that.lat) : that.lat != null)
            return false;
        return lng != null ? lng.equals(that.lng) : that.lng == null;

    }

    @Override
    public int hashCode() {
        int result = lat != null ? lat.hashCode() : 0;
        result = 31 * result + (lng != null ? lng.hashCode() : 0);

        return result;
    }
}
