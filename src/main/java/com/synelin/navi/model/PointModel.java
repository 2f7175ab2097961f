/*
 * A route or map point read from single-letter JSON keys: a coordinate, direction, type,
 * accessibility, switcher type and connected levels. It converts to and from LatLng, with x
 * holding the latitude and y the longitude. levelId is not read from JSON and is set through its
 * setter. equals and hashCode compare only x, y, direction and connected levels.
 */
package com.synelin.navi.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PointModel {

    @Expose
    @SerializedName("x")
    public Double x;

    @Expose
    @SerializedName("y")
    public Double y;

    /**
     * Defaults to 0 when the JSON has no "d" member.
     */
    @Expose
    @SerializedName("d")
    public Integer direction = 0;

    @Expose
    @SerializedName("t")
    public Integer type;

    @Expose
    @SerializedName("a")
    public Integer accessibility;

    @Expose
    @SerializedName("ct")
    public Integer levelSwitcherType;

    @Expose
    @SerializedName("l")
    public List<Integer> connectedLevels;

    /**
     * Only x and y are set; the other fields keep their defaults, so direction is 0 and
     * connectedLevels is null.
     */
    public static PointModel fromLatLng(LatLng point) {
        PointModel model = new PointModel();
        model.x = point.latitude;
        model.y = point.longitude;

        return model;
    }

    private String levelId;

    /**
     * A point is a level switcher exactly when it lists at least one connected level.
     */
    public boolean isLevelSwitcher() {
        return connectedLevels != null && connectedLevels.size() > 0;
    }    

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    @Override
    public String toString() {
        return "PointModel{"
                + "x=" + x
                + ", y=" + y
                + ", level=" + levelId
                + ", direction=" + direction
                + ", connectedLevels=" + connectedLevels
                + '}';
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PointModel that = (PointModel) o;

        // x and y are unboxed as receivers, so both must be non-null on this point; type,
        // accessibility, switcher type and levelId take no part in equality.
        if (!x.equals(that.x)) return false;
        if (!y.equals(that.y)) return false;
        if (direction != null ? !direction.equals(that.direction) : that.direction != null)
            return false;
        return connectedLevels != null ? connectedLevels.equals(that.connectedLevels) : that.connectedLevels == null;

    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, combined with factor 31, so equal points hash
        // alike.
        int result = x.hashCode();
        result = 31 * result + y.hashCode();
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (connectedLevels != null ? connectedLevels.hashCode() : 0);
        return result;
    }

    public LatLng getLatLng() {
        return new LatLng(x.doubleValue(), y.doubleValue());
    }

}
