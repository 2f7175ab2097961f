/*
 * Jackson-bound model of a graph edge linking a start node to an end node, with building, start
 * and end floors, geometry, distance, a string property map, a type and a direction. Unknown JSON
 * fields are ignored on binding. The type is read from and written to the "edgeType" key, and the
 * constructor gives type and direction their defaults.
 */
package com.mirivex.indoor;

import com.mirivex.indoor.geometry.Geometry;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Represents an edge in a graph.
 * It describes the relationship between two nodes
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class Edge {

    /**
     * Default type given to every new Edge. The JSON value for edgeType overwrites it when
     * present.
     */
    public static final String TYPE = "EDGE";

    /**
     * JSON field names. Of these, only KEY_TYPE is applied to a member of this class.
     */
    public static final String KEY_STARTNODE = "startNode";
    public static final String KEY_ENDNODE = "endNode";
    public static final String KEY_BUILDING = "building";
    public static final String KEY_STARTFLOOR = "startFloor";
    public static final String KEY_ENDFLOOR = "endFloor";
    public static final String KEY_STARTFLOORNUMBER = "startFloorNumber";
    public static final String KEY_ENDFLOORNUMBER = "endFloorNumber";
    public static final String KEY_GEOMETRY = "geometry";
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_PROPERTYLIST = "propertyList";
    public static final String KEY_TYPE = "edgeType";
    public static final String KEY_DIRECTION = "direction";

    /**
     * Edge type values for vertical links between floors: stairs, escalator and lift.
     */
    static final String TYPE_STAIRS = "stairs-connecting";
    static final String TYPE_ESCALATOR = "escalator-connecting";
    static final String TYPE_LIFT = "lift-connecting";

    /**
     * Direction values. New edges start as DIRECTION_BOTH, and the class offers only a getter for
     * direction.
     */
    static final String DIRECTION_FT = "fromto";
    static final String DIRECTION_TF = "tofrom";
    static final String DIRECTION_BOTH = "both";

    private String id;
    private String building;
    private String startFloor;
    private String endFloor;
    /**
     * Primitive ints, so a missing floor number reads as 0 rather than null.
     */
    private int startFloorNumber;
    private int endFloorNumber;
    private Geometry geometry;
    private String startNode;
    private String endNode;
    private double distance;

    /**
     * Free-form string properties. This stays null when the JSON supplies none.
     */
    private HashMap<String, String> properties;

    private String type;

    private String direction;

    /**
     * Marked as the creator so Jackson builds edges through this no-argument constructor and then
     * fills fields through the setters.
     */
    @JsonCreator
    protected Edge() {
        this.type = TYPE;
        this.direction = DIRECTION_BOTH;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getStartFloor() {
        return startFloor;
    }

    public String getEndFloor() {
        return endFloor;
    }

    public void setStartFloor(String startFloor) {
        this.startFloor = startFloor;
    }

    public void setEndFloor(String endFloor) {
        this.endFloor = endFloor;
    }

    public int getStartFloorNumber() {
        return startFloorNumber;
    }

    public int getEndFloorNumber() {
        return endFloorNumber;
    }

    public void setStartFloorNumber(int startFloorNumber) {
        this.startFloorNumber = startFloorNumber;
    }

    public void setEndFloorNumber(int endFloorNumber) {
        this.endFloorNumber = endFloorNumber;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public String getStartNode() {
        return startNode;
    }

    public void setStartNode(String startNode) {
        this.startNode = startNode;
    }

    public String getEndNode() {
        return endNode;
    }

    public void setEndNode(String endNode) {
        this.endNode = endNode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Both accessors use KEY_TYPE, so the type is read from and written to "edgeType" in JSON, not
     * "type".
     */
    @JsonProperty(KEY_TYPE)
    public String getType() {
        return type;
    }

    @JsonProperty(KEY_TYPE)
    public void setType(String type) {
        this.type = type;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public String getDirection() {
        return direction;
    }

}
