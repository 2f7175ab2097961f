/*
 * Represents a graph node: a latitude/longitude pair with integer codes for node type, direction,
 * accessibility and level-switcher kind, each serialized under a short JSON key. A vertex converts
 * to and from PointModel, and region is resolved through the app config only when the vertex is
 * built from coordinates or a PointModel. The metric X/Y projection is computed once through
 * SphericalMetricConverter and cached, and the id is derived from the coordinates.
 */
package com.synelin.navi.engine.path.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.synelin.navi.map.SphericalMetricConverter;
import com.synelin.navi.model.PointModel;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.ConfigManager;

import java.util.List;

public class Vertex {

    /**
     * Node type codes; LevelGraph filters on TYPE_LEVEL_SWITCHER.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_LEVEL_SWITCHER = 1;
    public static final int TYPE_LEVEL_START_ENDPOINT = 2;

    public static final int DIRECTION_TWO_WAY = 0;
    public static final int DIRECTION_X_Y = 1;
    public static final int DIRECTION_Y_X = 2;

    public static final int LSTYPE_UNKNOWN = 0;
    public static final int LSTYPE_STAIRS = 1;
    public static final int LSTYPE_LIFT = 2;
    public static final int LSTYPE_MOVING_STAIRS = 3;

    /**
     * LevelGraph tests for REDUCED_MOBILITY and REDUCED_MOBITILTY_ONLY when choosing level
     * switchers.
     */
    public static final int ACCESSIBILITY_NO_WEIGHT_RESTIRCTIONS = -1;
    public static final int ACCESSIBILITY_NORMAL = 0;
    public static final int ACCESSIBILITY_REDUCED_MOBILITY = 1;
    public static final int ACCESSIBILITY_REDUCED_MOBITILTY_ONLY = 2;

    public Vertex() {
        this.type = Vertex.TYPE_NONE;
        this.direction = Vertex.DIRECTION_TWO_WAY;
        this.accessibility = Vertex.ACCESSIBILITY_NORMAL;
        this.type = Vertex.TYPE_NONE;
        this.accessibility = Vertex.ACCESSIBILITY_NORMAL;
        this.levelSwitcherType = Vertex.LSTYPE_UNKNOWN;
    }

    /**
     * In this class the JSON keys "x" and "y" hold latitude and longitude, unlike in Edge, where
     * they hold indexes.
     */
    @Expose @SerializedName("x")
    public Double latitude;
    @Expose @SerializedName("y")
    public Double longitude;
    @Expose @SerializedName("t")
    public Integer type = Vertex.TYPE_NONE;
    @Expose @SerializedName("d")
    public Integer direction = Vertex.DIRECTION_TWO_WAY;
    @Expose @SerializedName("l")
    public List<Integer> connectedLevels;
    @Expose @SerializedName("a")
    public Integer accessibility = Vertex.ACCESSIBILITY_NORMAL;
    /**
     * The constructor defaults this to LSTYPE_UNKNOWN, but fromPointModel overwrites it with the
     * model's value, which may be null.
     */
    @Expose @SerializedName("ct")
    public Integer levelSwitcherType;

    public String levelId;

    /**
     * Null for vertices made with the plain constructor, until setRegion is called.
     */
    private String region;

    public String getRegion() {
        return this.region;
    }

    /**
     * Resolves the region through ConfigManager's config, using the application context.
     */
    public String getRegionFromLatLng(LatLng latLng) {
        return ConfigManager.getInstance().getConfig(AppApplication.app).getRegionFromLatLng(new LatLng(latLng.latitude, latLng.longitude));
    }

    public void setRegion(String region) {
        this.region = region;
    }


    /**
     * Calling this triggers the lazy projection if it has not run yet.
     */
    public double[] toXY() {
        return new double[] { this.getX(), this.getY() };
    }

    public static Vertex fromLatLng(double latitude, double longitude) {
        Vertex vertex = new Vertex();
        vertex.latitude = latitude;
        vertex.longitude = longitude;

        vertex.region = vertex.getRegionFromLatLng(new LatLng(latitude, longitude));

        return vertex;
    }

    public PointModel toPointModel() {
        PointModel pointModel = new PointModel();
        pointModel.x = this.latitude;
        pointModel.y = this.longitude;
        pointModel.type = this.type;
        pointModel.connectedLevels = this.connectedLevels;
        pointModel.accessibility = this.accessibility;
        pointModel.levelSwitcherType = this.levelSwitcherType;
        pointModel.direction = this.direction;

        return pointModel;
    }

    /**
     * Fields are copied directly, so null model values replace the constructor defaults. model.x
     * and model.y must be non-null, because building the LatLng unboxes them.
     */
    public static Vertex fromPointModel( PointModel model) {

        Vertex vertex = new Vertex();
        vertex.latitude = model.x;
        vertex.longitude = model.y;
        vertex.type = model.type;
        vertex.connectedLevels = model.connectedLevels;
        vertex.accessibility = model.accessibility;
        vertex.levelSwitcherType = model.levelSwitcherType;
        vertex.direction = model.direction;

        vertex.region = vertex.getRegionFromLatLng(new LatLng(model.x, model.y));

        return vertex;
    }

    /**
     * The projection cache is not reset if latitude or longitude change after the first getX or
     * getY call.
     */
    private Double _x;
    private Double _y;

    private void convert() {
        // The projection runs only while either cached value is null; after that both getters
        // return the stored values.
        if (_x == null || _y == null) {
            SphericalMetricConverter converter = new SphericalMetricConverter();
            double[] XY = converter.fromLatLng(new LatLng(latitude, longitude));
            _x = XY[0];
            _y = XY[1];
        }
    }

    public Double getX() {
        convert();
        return _x;
    }

    public Double getY() {
        convert();
        return _y;
    }

    public LatLng getLatLng() {
        return new LatLng(this.latitude, this.longitude);
    }

    /**
     * Uses Double's string form: 52.5 and 13.4 give "52.5_13.4", and null coordinates give
     * "null_null".
     */
    public static String createId(Double x, Double y) {
        return x + "_" +y;
    }

    private String _id;

    public String getId() {
        // Cached on the first call, like the projection.
        if(_id == null) {
            _id = createId(latitude, longitude);
        }
        return _id;
    }

    /**
     * Coordinates must match exactly through Double.equals, so 0.0 and -0.0 differ. A null other,
     * or one with null coordinates, gives false.
     */
    public boolean equalsByPosition(Vertex other) {
        if (other != null && other.latitude != null && other.longitude != null &&
                other.latitude.equals(this.latitude) && other.longitude.equals(this.longitude)) {
            return true;
        }

        return false;
    }
}
