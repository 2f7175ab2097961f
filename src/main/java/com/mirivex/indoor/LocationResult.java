/*
 * Immutable position report, decoded by Jackson from a JSON string carried in an intent extra. The
 * constructor keeps or clears fields according to the location type, so callers can rely on the
 * indoor fields being empty for non-beacon fixes.
 */
package com.mirivex.indoor;

import android.content.Intent;
import android.support.annotation.IntDef;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationResult implements Jsonify {
    /**
     * Values for type; only the beacon type carries indoor data such as floor and building.
     */
    public static final int TYPE_BEACON = 0;
    public static final int TYPE_GPS = 1;
    public static final int TYPE_NETWORK = 2;
    public static final int TYPE_FUSED = 3;
    public static final int TYPE_NO = -1;
    /**
     * Intent extra key that holds the JSON text read by fromIntent.
     */
    static final String KEY_JSON = "OYM_JSON_INDOORLOCATION";
    /**
     * Type tag that LocationBroadcast matches to route an intent here.
     */
    static final String JSON_TYPE = "OYM_TYPE_INDOORLOCATION";
    public final double longitude;
    public final double latitude;
    public final int used;
    public final double accuracy;
    public final ArrayList<Double> found;
    public final String floor;
    public final int floorNumber;
    public final String buildingName;
    public final String building;
    public final int geofences;

    @LocationType
    public final int type;


    @JsonCreator
    public LocationResult(
            @JsonProperty("longitude") double longitude,
            @JsonProperty("latitude") double latitude,
            @JsonProperty("used") int used,
            @JsonProperty("accuracy") double accuracy,
            @JsonProperty("found") ArrayList<Double> found,
            @JsonProperty("floor") String floor,
            @JsonProperty("floorNumber") int floorNumber,
            @JsonProperty("type") @LocationType int type,
            @JsonProperty("buildingName") String buildingName,
            @JsonProperty("building") String building,
            @JsonProperty("geofences") int geofences) {
        // Beacon fixes keep every field. GPS, network and fused fixes keep coordinates, accuracy
        // and geofences but clear the indoor fields, so type 1 with floorNumber 3 ends with
        // floorNumber 0. Any other type, including TYPE_NO, zeroes everything.
        switch (type) {
            case TYPE_BEACON:
                this.type = type;
                this.longitude = longitude;
                this.latitude = latitude;
                this.used = used;
                this.accuracy = accuracy;
                this.found = found;
                this.floor = floor;
                this.floorNumber = floorNumber;
                this.buildingName = buildingName;
                this.building = building;
                this.geofences = geofences;
                break;
            case TYPE_GPS:
            case TYPE_NETWORK:
            case TYPE_FUSED:
                this.type = type;
                this.longitude = longitude;
                this.latitude = latitude;
                this.used = 0;
                this.accuracy = accuracy;
                // An empty list rather than null, so found can be iterated for any type.
                this.found = new ArrayList<>();
                this.floor = null;
                this.floorNumber = 0;
                this.buildingName = null;
                this.building = null;
                this.geofences = geofences;
                break;
            default:
                this.type = type;
                this.longitude = 0;
                this.latitude = 0;
                this.used = 0;
                this.accuracy = 0;
                this.found = new ArrayList<>();
                this.floor = null;
                this.floorNumber = 0;
                this.buildingName = null;
                this.building = null;
                this.geofences = 0;
                break;
        }
    }

    @Override
    public String toJson() {
        try {
            return JSON.mapper.writeValueAsString(this);
        } catch (Exception e) {
            // A serialization failure returns null without logging.
            return null;
        }
    }

    /**
     * Throws IOException when the JSON cannot be parsed into this class.
     */
    static LocationResult fromIntent(Intent intent) throws IOException {
        String json = intent.getStringExtra(KEY_JSON);
        return JSON.mapper.readValue(json, LocationResult.class);
    }

    /**
     * SOURCE retention: the annotation serves lint checks and does not exist at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_BEACON, TYPE_FUSED, TYPE_GPS, TYPE_NETWORK, TYPE_NO})
    public @interface LocationType {

    }
}
