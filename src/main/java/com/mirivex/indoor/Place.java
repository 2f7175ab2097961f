/*
 * Holds a point of interest that Jackson maps through its private fields, public accessors and
 * private no-argument creator. setGeometry stores the geometry and also derives latitude and
 * longitude as its centre: the midpoint of a box, the centre of a circle, the coordinate of a
 * point, or the centre of a polygon's bounding box. The deprecated type, X, Y and propertiesList
 * accessors are marked @JsonIgnore, so they are left out of the JSON, and X and Y only alias
 * longitude and latitude. toJson writes the object with the shared JSON.mapper.
 */
package com.mirivex.indoor;

import com.google.android.gms.maps.model.LatLng;
import com.mirivex.indoor.geometry.Box;
import com.mirivex.indoor.geometry.Circle;
import com.mirivex.indoor.geometry.Geometry;
import com.mirivex.indoor.geometry.Polygon;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Place class to store POIs, such as objects, shops...<p>
 * It contains all associated information about a place, including properties, coordinates, tags...
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Place implements Jsonify {
    /**
     * Starts as TYPE and is left out of the JSON; only setType changes it.
     */
    @Deprecated
    @JsonIgnore
    private String type = TYPE;
    /**
     * Mapped to the JSON key "properties" even though the field is private and has no setter.
     */
    @JsonProperty("properties")
    private HashMap<String, String> properties;
    
    public final static String TYPE = "AREA";
    
    static final String ID_PROXI = "proxibeacons";
    
    /**
     * The Jackson mapping does not use these keys; for example, the tags are read from "tags", not
     * "tagList".
     */
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_PROPERTIES = "propertiesList";
    protected static final String KEY_BUILDING = "building";
    protected static final String KEY_FLOOR = "floor";
    protected static final String KEY_FLOORNUMBER = "floornumber";
    protected static final String KEY_NAME = "name";
    protected static final String KEY_TAGS = "tagList";
    protected static final String KEY_GEOMETRY = "geometry";
    
    private String id;
    private String name;
    private String building;
    private String floor;
    private int floorNumber;
    private Geometry geometry;
    private double latitude;
    private double longitude;
    private ArrayList<String> tags;

    /**
     * Private creator with no arguments: Jackson builds an empty Place and then fills it.
     */
    @JsonCreator
    private Place() {
    }

    /**
     * Any exception during writing is caught and yields null, so callers must check for null.
     */
    @Override
    public String toJson() {
        try{
            return JSON.mapper.writeValueAsString(this);
        } catch (Exception e){
            return null;
        }
    } 
    
    public String getId() {
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * Replaces any earlier latitude and longitude with the geometry's centre. A later setLatitude
     * or setLongitude call overrides the derived value.
     */
    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
        
        if(geometry instanceof Box) {
            Box box = (Box)geometry;
            // For example, bottomLeft (10, 20) and upperRight (12, 24) give the centre (11, 22).
            this.latitude = (box.bottomLeft.latitude+box.upperRight.latitude)/2;
            this.longitude = (box.bottomLeft.longitude+box.upperRight.longitude)/2;
        } else if(geometry instanceof Circle) {
            Circle circle = (Circle)geometry;
            this.latitude = circle.coordinate.latitude;
            this.longitude = circle.coordinate.longitude;
        } else if(geometry instanceof com.mirivex.indoor.geometry.Point) {
            com.mirivex.indoor.geometry.Point point = (com.mirivex.indoor.geometry.Point)geometry;
            this.latitude = point.coordinate.latitude;
            this.longitude = point.coordinate.longitude;
        } else if(geometry instanceof Polygon) {
            Polygon polygon = (Polygon)geometry;
            // get(0) needs at least one coordinate; an empty list throws. Despite the names, minX
            // and maxX track latitude, while minY and maxY track longitude.
            LatLng first = polygon.coordinates.get(0);
            double minX = first.latitude;
            double minY = first.longitude;
            double maxX = first.latitude;
            double maxY = first.longitude;
            
            for(int i = 1; i < polygon.coordinates.size(); i++) {
                LatLng coordinate = polygon.coordinates.get(i);
                if (coordinate.latitude < minX) {
                    minX = coordinate.latitude;
                }
                if (coordinate.longitude < minY) {
                    minY = coordinate.longitude;
                }
                if (coordinate.latitude > maxX) {
                    maxX = coordinate.latitude;
                }
                if (coordinate.longitude > maxY) {
                    maxY = coordinate.longitude;
                }
            }
            
            // Uses the centre of the bounding box, not the average of the vertices. For example,
            // vertices (0,0), (0,4) and (2,0) give (1, 2).
            this.latitude = (minX + maxX)/2;
            this.longitude = (minY + maxY)/2;
        }
    }

    @Deprecated
    @JsonIgnore
    public String getType() {
        return type;
    }

    @Deprecated
    @JsonIgnore
    public void setType(String type) {
        this.type = type;
    }
    
    public double getLatitude() {
        return latitude;
    }
    
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    public double getLongitude() {
        return longitude;
    }
    
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Deprecated
    @JsonIgnore
    public double getY() {
        return latitude;
    }

    @Deprecated
    @JsonIgnore
    public void setY(double y) {
        this.latitude = y;
    }

    @Deprecated
    @JsonIgnore
    public double getX() {
        return longitude;
    }

    @Deprecated
    @JsonIgnore
    public void setX(double x) {
        this.longitude = x;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this Place.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }
    
    @Deprecated
    @JsonIgnore
    public HashMap<String, String> getPropertiesList() {
        return getProperties();
    }
}
