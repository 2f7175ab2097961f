/*
 * An immutable latitude/longitude point stamped with its creation time in milliseconds. By default
 * it reports a GPS signal and not inside. Equality and hash use only lat and lng and require the
 * same concrete class, so fixes at one spot taken at different times are equal.
 */
package com.synelin.navigation.interfaces;

public abstract class AbstractLocation implements ILocation {
    private final double lat;
    private final double lng;
    private final long timestamp;

    public AbstractLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        this.timestamp = System.currentTimeMillis();
    }

    @Override
    public double getLat() {
        return lat;
    }

    @Override
    public double getLng() {
        return lng;
    }

    @Override
    public double getTimestamp() {
        // The long millisecond timestamp widens to double on return.
        return timestamp;
    }

    @Override
    public Boolean isGPSSignal() {
        return true;
    }

    @Override
    public Boolean isInside() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractLocation that = (AbstractLocation) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the doubleToLongBits hash.
        if (Double.compare(that.lat, lat) != 0) return false;
        if (Double.compare(that.lng, lng) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(lat);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
