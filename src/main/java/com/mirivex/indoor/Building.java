/*
 * Holds a building's id, name, geometry and floors, keeping the floors in a TreeMap keyed by floor
 * number so they come out in ascending order. Jackson fills it through the private constructor and
 * the private KEY_FLOORS accessors, which convert between the JSON array and the map.
 */
package com.mirivex.indoor;

import com.mirivex.indoor.geometry.Geometry;

import java.util.ArrayList;
import java.util.TreeMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.type.TypeReference;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Building {
    public static final String TYPE = "BUILDING";

    protected static final String KEY_NAME = "name";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_FLOORS = "floors";

    private String id;
    private String name;
    private Geometry geometry;
    @Deprecated @JsonIgnore @JsonProperty(KEY_TYPE) private String type = Building.TYPE;
    /**
     * One floor per number: adding a second floor with the same number replaces the first.
     */
    private TreeMap<Integer, Floor> floors = new TreeMap<>();

    @JsonCreator private Building() {}

    @JsonProperty(KEY_FLOORS) private void setFloors(final JsonNode res) {
        try {
            // Re-parses the node's text as a floor list with the shared JSON mapper. Any exception
            // is swallowed, so floors added before a failure stay and the rest are skipped.
            ArrayList<Floor> list = JSON.mapper.readValue(res.toString(), new TypeReference<ArrayList<Floor>>(){});
            for (Floor e: list) {
                addFloor(e);
            }
        } catch (Exception e) {
        }
    }

    @JsonProperty(KEY_FLOORS) private ArrayList<Floor> getFloorsPrivate() {
        return new ArrayList<>(floors.values());
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    private void setGeometry(Geometry geom) {
        this.geometry = geom;
    }

    public void addFloor(Floor floor) {
        this.floors.put(floor.getFloorNumber(), floor);
    }

    public void removeFloor(Floor floor) {
        // Removes by number, so whichever floor currently holds that number is removed, even if it
        // is a different object.
        this.floors.remove(floor.getFloorNumber());
    }

    @JsonIgnore
    public TreeMap<Integer, Floor> getFloors() {
        // Returns the live map, so changes made by callers alter this building; getFloorsList
        // returns a copy instead.
        return floors;
    }

    public ArrayList<Floor> getFloorsList() {
        return new ArrayList<>(floors.values());
    }
}
