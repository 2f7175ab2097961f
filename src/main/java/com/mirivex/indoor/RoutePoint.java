package com.mirivex.indoor;

import com.google.android.gms.maps.model.LatLng;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A position in a building, on a given floor, where a {@link Route} starts, ends
 * or passes. As in {@link Coordinates}, x is the longitude and y the latitude.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoutePoint implements Jsonify {

    /**
     * x and longitude, y and latitude always hold the same values; building and buildingId do as
     * well.
     */
    @JsonIgnore public final double x;
    @JsonIgnore public final double y;
    @JsonIgnore public final double latitude;
    @JsonIgnore public final double longitude;
    @JsonIgnore public final int floorNumber;
    @JsonIgnore public final String building;
    @JsonIgnore public final String buildingId;

    /**
     * @param x           longitude.
     * @param y           latitude.
     * @param floorNumber floor number.
     * @param buildingId  building identifier.
     */
    public RoutePoint(double x, double y, int floorNumber, String buildingId) {
        this.x = x;
        this.y = y;
        this.latitude = y;
        this.longitude = x;
        this.floorNumber = floorNumber;
        this.building = buildingId;
        this.buildingId = buildingId;
    }

    /**
     * Used by Jackson. It takes latitude first and hands the values to the other constructor as (x
     * = longitude, y = latitude).
     */
    @JsonCreator
    public RoutePoint(@JsonProperty("latitude") double latitude,
                      @JsonProperty("longitude") double longitude,
                      @JsonProperty("building") String buildingId,
                      @JsonProperty("floorNumber") int floorNumber) {
        this(longitude, latitude, floorNumber, buildingId);
    }

    @JsonProperty("latitude")
    public double getLatitude() {
        return y;
    }

    @JsonProperty("longitude")
    public double getLongitude() {
        return x;
    }

    @JsonProperty("building")
    public String getBuilding() {
        return building;
    }

    @JsonProperty("floorNumber")
    public int getFloorNumber() {
        return floorNumber;
    }

    @JsonIgnore
    public LatLng getLatLng() {
        // LatLng takes latitude first, so y comes before x.
        return new LatLng(y, x);
    }

    @Override
    public String toJson() {
        try {
            return JSON.mapper.writeValueAsString(this);
        } catch (Exception e) {
            // Null when the point cannot be written as JSON.
            return null;
        }
    }
}
