/*
 * Holds the tuning values for indoor positioning, each starting at the built-in default below, and
 * serializes itself to JSON through the shared Jackson mapper. @JsonIgnoreProperties makes reading
 * from JSON skip unknown keys. The KEY_ constants give the JSON key names of the settings, and
 * PROP_TYPE and TYPE identify a settings record by its type property. Apart from
 * setFilterDistance, the values are only read through getters.
 */
package com.mirivex.indoor;

import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Location settings
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LocationSettings implements Jsonify {

    /**
     * Property type
     */
    static final String PROP_TYPE = "properties.type";
    /**
     * Type
     */
    public static final String TYPE = "INDOORLOCATIONSETTINGS";

    /**
     * KEY: gpsAccuracy
     */
    static final String KEY_ACCURACY = "gpsAccuracy";
    /**
     * KEY: filterAlpha
     */
    static final String KEY_FILTER_ALPHA = "filterAlpha";
    /**
     * KEY: filterDistance
     */
    static final String KEY_FILTER_DISTANCE = "filterDistance";
    /**
     * KEY: maxIbeaconDistance
     */
    static final String KEY_MAX_IBEACON_DISTANCE = "maxIbeaconDistance";
    /**
     * KEY: gpsTime
     */
    static final String KEY_TIME = "gpsTime";
    /**
     * KEY: rssi
     */
    static final String KEY_RSSI = "rssi";
    /**
     * KEY: timeChangeFloor
     */
    static final String KEY_TIME_CHANGE_FLOOR = "timeChangeFloor";
    /**
     * KEY: timeLastKnown
     */
    static final String KEY_TIME_LAST_KNOWN = "timeLastKnown";
    /**
     * KEY: timeUnknownDiscovery
     */
    static final String KEY_TIME_UNKNOWN_DISCOVERY = "timeUnknownDiscovery";
    /**
     * KEY: timeUnknownQuery
     */
    static final String KEY_TIME_UNKNOWN_QUERY = "timeUnknownQuery";
    /**
     * KEY: timeUnknownRescan
     */
    static final String KEY_TIME_UNKNOWN_RESCAN = "timeUnknownRescan";
    /**
     * KEY: timeStopScan
     */
    static final String KEY_TIME_STOP_SCAN = "timeStopScan";
    /**
     * KEY: timeProxiChange
     */
    static final String KEY_TIME_PROXIBEACON_CHANGE = "timeProxiChange";
    /**
     * KEY: proxiEnabled
     */
    static final String KEY_FLAG_PROXIBEACON_ENABLED = "proxiEnabled";
    /**
     * KEY: proxiAccuracy
     */
    static final String KEY_PROXI_ACCURACY = "proxiAccuracy";

    /**
     * THRESHOLD: accuracy
     */
    private static final double THRESHOLD_ACCURACY = 0.1;
    /**
     * THRESHOLD: filterAlpha
     */
    private static final double THRESHOLD_FILTER_ALPHA = 0.45;
    /**
     * THRESHOLD: filterDistance
     */
    private static final double THRESHOLD_FILTER_DISTANCE = 2.0;
    /**
     * THRESHOLD: maxIbeaconDistance
     */
    private static final double THRESHOLD_MAX_IBEACON_DISTANCE = 200.0;
    /**
     * THRESHOLD: rssi
     */
    private static final int THRESHOLD_RSSI = -95;
    /**
     * THRESHOLD: time
     */
    private static final long THRESHOLD_TIME = TimeUnit.MINUTES.toMillis(2);
    /**
     * THRESHOLD: timeChangeFloor
     */
    private static final long THRESHOLD_TIME_CHANGE_FLOOR = TimeUnit.SECONDS.toMillis(10);
    /**
     * THRESHOLD: timeLastKnown
     */
    private static final long THRESHOLD_TIME_LAST_KNOWN = TimeUnit.MINUTES.toMillis(2);
    /**
     * THRESHOLD: timeUnknownDiscovery
     */
    private static final long THRESHOLD_TIME_UNKNOWN_DISCOVERY = TimeUnit.MINUTES.toMillis(1);
    /**
     * THRESHOLD: timeUnknownQuery
     */
    private static final long THRESHOLD_TIME_UNKNOWN_QUERY = TimeUnit.SECONDS.toMillis(5);
    /**
     * THRESHOLD: timeUnknownRescan
     */
    private static final long THRESHOLD_TIME_UNKNOWN_RESCAN = TimeUnit.MINUTES.toMillis(10);
    /**
     * THRESHOLD: timeStopScan
     */
    private static final long THRESHOLD_TIME_STOP_SCAN = TimeUnit.MINUTES.toMillis(2);
    /**
     * THRESHOLD: timeProxiChange
     */
    private static final long THRESHOLD_TIME_PROXIBEACON_CHANGE = TimeUnit.SECONDS.toMillis(10);
    /**
     * FLAG: proxiEnabled
     */
    private static final boolean FLAG_PROXIBEACONS_ENABLED = true;
    /**
     * THRESHOLD: proxiAccuracy
     */
    private static final double THRESHOLD_PROXI_ACCURACY = 2.0;


    /**
     * Each field starts from its THRESHOLD_ or FLAG_ constant; accuracy defaults to 0.1.
     */
    private double accuracy = THRESHOLD_ACCURACY;
    private double filterAlpha = THRESHOLD_FILTER_ALPHA;
    private double filterDistance = THRESHOLD_FILTER_DISTANCE;
    /**
     * Defaults to 200.0.
     */
    private double maxIbeaconDistance = THRESHOLD_MAX_IBEACON_DISTANCE;
    /**
     * Defaults to -95, held as a signed int.
     */
    private int rssi = THRESHOLD_RSSI;
    /**
     * Every time value here is in milliseconds, because the defaults pass through
     * TimeUnit.toMillis; this one defaults to 2 minutes, 120000 ms.
     */
    private long time = THRESHOLD_TIME;
    /**
     * Defaults to 10 seconds, 10000 ms.
     */
    private long timeChangeFloor = THRESHOLD_TIME_CHANGE_FLOOR;
    /**
     * Defaults to 120000 ms.
     */
    private long timeLastKnown = THRESHOLD_TIME_LAST_KNOWN;
    /**
     * Defaults to 60000 ms.
     */
    private long timeUnknownDiscovery = THRESHOLD_TIME_UNKNOWN_DISCOVERY;
    /**
     * Defaults to 5000 ms.
     */
    private long timeUnknownQuery = THRESHOLD_TIME_UNKNOWN_QUERY;
    /**
     * Defaults to 600000 ms.
     */
    private long timeUnknownRescan = THRESHOLD_TIME_UNKNOWN_RESCAN;
    /**
     * Defaults to 120000 ms.
     */
    private long timeStopScan = THRESHOLD_TIME_STOP_SCAN;
    /**
     * Defaults to 10000 ms and is read through getThresholdTimeProxiBeaconChange.
     */
    private long timeProxiChange = THRESHOLD_TIME_PROXIBEACON_CHANGE;
    /**
     * Enabled by default.
     */
    private boolean proxiEnabled = FLAG_PROXIBEACONS_ENABLED;
    /**
     * Defaults to 2.0.
     */
    private double proxiAccuracy = THRESHOLD_PROXI_ACCURACY;

    /**
     * An empty constructor, as Jackson bean deserialization needs; a fresh instance holds every
     * default.
     */
    public LocationSettings() {
    }

    /**
     * Returns null instead of throwing when the mapper fails, so callers must handle a null
     * string.
     */
    @Override
    public String toJson() {
        try {
            return JSON.mapper.writeValueAsString(this);
        } catch (Exception e) {
            return null;
        }
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getFilterAlpha() {
        return filterAlpha;
    }

    public double getFilterDistance() {
        return filterDistance;
    }

    public double getMaxIbeaconDistance() {
        return maxIbeaconDistance;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * In milliseconds, like every time getter below.
     */
    public long getTime() {
        return time;
    }

    public long getTimeChangeFloor() {
        return timeChangeFloor;
    }

    public long getTimeLastKnown() {
        return timeLastKnown;
    }

    public long getTimeUnknownDiscovery() {
        return timeUnknownDiscovery;
    }

    public long getTimeUnknownQuery() {
        return timeUnknownQuery;
    }

    public long getTimeUnknownRescan() {
        return timeUnknownRescan;
    }

    public long getTimeStopScan() {
        return timeStopScan;
    }

    /**
     * Returns the timeProxiChange field under a getter name that differs from the field's.
     */
    public long getThresholdTimeProxiBeaconChange() {return timeProxiChange;}

    public boolean getProxiBeaconEnabled() {return proxiEnabled;}

    public double getProxiAccuracy() {return proxiAccuracy;}

    /**
     * Stores the value as given with no range check, so a zero or negative distance is accepted.
     */
    void setFilterDistance(final double distance){
        this.filterDistance = distance;
    }
}
