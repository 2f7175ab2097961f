/*
 * Static conversions between Google Maps LatLng values, the app's ILocation and IMapLocation
 * types, and a planar x/y form. The planar conversion uses one SphericalMetricConverter shared by
 * all calls and created once when the class loads.
 */
package com.synelin.navigation.util;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.navi.map.SphericalMetricConverter;
import com.synelin.navi.model.BeaconModel;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navigation.interfaces.GeoLocation;
import com.synelin.navigation.interfaces.ILocation;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.navigation.interfaces.MapLocation;

public class LatLngFactory {

    private static SphericalMetricConverter converter;

    static {
        converter = new SphericalMetricConverter();
    }

    public static ILocation toLocation(LatLng latLng) {
        return new GeoLocation(latLng.latitude, latLng.longitude);
    }

    /**
     * Reads the first two entries of the converter's array as x and y.
     */
    public static XYLocation convertToXY(LatLng latLng) {
        double[] xy = converter.fromLatLng(latLng);
        return new XYLocation(xy[0], xy[1]);
    }

    /**
     * Keeps the model's level in the result, whereas toLocation keeps only latitude and longitude.
     */
    public static IMapLocation fromObject(CommonObjectModel commonObjectModel) {
        LatLng latLng = commonObjectModel.getLatLng();
        return new MapLocation(latLng.latitude, latLng.longitude, commonObjectModel.getLevel());
    }

    public static IMapLocation toMapLocation(LatLng latLng, String level) {
        return new MapLocation(latLng.latitude, latLng.longitude, level);
    }

    public static LatLng fromBeaconModel(BeaconModel beaconModel) {
        return new LatLng(beaconModel.getLat(), beaconModel.getLng());
    }

    public static LatLng fromLocation(ILocation location) {
        return new LatLng(location.getLat(), location.getLng());
    }

    /**
     * Immutable planar point. toArray builds a new two-element array on every call, so the caller
     * can change it without affecting the point.
     */
    public static class XYLocation {
        public final double x;
        public final double y;

        public XYLocation(double x, double y) {
            this.x = x;
            this.y = y;
        }

        public double[] toArray() {
            return new double[]{x, y};
        }
    }
}
