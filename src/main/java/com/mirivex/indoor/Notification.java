/*
 * Holds one geofence notification as an immutable value that Jackson builds and writes as JSON.
 * The annotated constructor is the only way to create one; Jackson calls it with the named JSON
 * properties. NotificationAction converts action strings to constants and back through one static
 * map, and Jackson uses that map for both reading and writing. An instance travels inside an
 * Intent as a JSON string: toJson writes it with the shared JSON.mapper, and fromIntent reads it
 * back from the KEY_JSON extra.
 */
package com.mirivex.indoor;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;

/**
 * Notification contains all relevant data to create and trigger a geofence notification. 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification implements Jsonify {
    /**
     * Type of this object.
     */
    @Deprecated
    @JsonIgnore
    public final String type;
    /**
     * Type constant used to identify this object.
     */
    public final static String TYPE = "NOTIFICATION";

    /**
     * This notifications unique id.
     */
    public final String id;
    /**
     * The notification's place name.
     */
    public final String place;
    
    /**
     * The notification's building name.
     */
    public final String building;
    
    /**
     * The notification's floor name.
     */
    public final String floor;
    
    /**
     * The notification's floor index.
     */
    public final int floorNumber;

    /**
     * Target actions on this notification.
     */
    public final NotificationAction action;
    /**
     * Delay of this notification.
     */
    public final int delay;
    /**
     * Range, specific to notification type.
     */
    public final int range;
    /**
     * Repeat parameter, specific to notification type.
     */
    public final int repeat;
    /**
     * Further properties, specific to notification type.
     */
    public final HashMap<String, String> properties;
    
    /**
     * Not a parameter of the JSON creator; the constructor always sets it to null.
     */
    public final HashMap<String, Values.Notification.Targets> targets;    

    protected static final String KEY_BUILDING = "building";
    protected static final String KEY_FLOOR = "floor";
    protected static final String KEY_FLOORNUMBER = "floornumber";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_PLACE = "placeId";
    protected static final String KEY_PROPERTIES = "propertiesList";
    protected static final String KEY_TARGETS = "targets";
    protected static final String KEY_ACTION = "action";
    protected static final String KEY_DELAY = "delay";
    protected static final String KEY_RANGE = "range";
    protected static final String KEY_REPEAT = "repeat";
    
    /**
     * Name of the Intent extra from which fromIntent reads the notification's JSON.
     */
    static final String KEY_JSON = "OYM_JSON_NOTIFICATION";
    static final String JSON_TYPE = "OYM_TYPE_NOTIFICATION";

    /**
     * The incoming "type" value is ignored, so type always equals TYPE whatever the JSON holds.
     */
    @JsonCreator
    Notification(@JsonProperty("id") String id, @JsonProperty("building") String building, @JsonProperty("floor") String floor, @JsonProperty("floorNumber") int floorNumber, @JsonProperty("place") String place, @JsonProperty("action") NotificationAction action, @JsonProperty("delay") int delay, @JsonProperty("range") int range, @JsonProperty("repeat") int repeat, @JsonProperty("properties") HashMap<String, String> properties, @JsonProperty("type") String type) {
        this.type = TYPE;
        this.id = id;
        this.building = building;
        this.floor = floor;
        this.floorNumber = floorNumber;
        this.place = place;
        this.action = action;
        this.delay = delay;
        this.range = range;
        this.repeat = repeat;
        this.properties = properties;
        this.targets = null;
    }
    
    public enum NotificationAction {
        ENTER,
        STAY,
        LEAVE,
        NEARBY;

        /**
         * Maps each upper-case wire string to its constant; the static block fills it once with
         * all four actions.
         */
        private static Map<String, NotificationAction> nots = new HashMap<String, NotificationAction>(4);
        static {
            nots.put("ENTER", ENTER);
            nots.put("STAY", STAY);
            nots.put("LEAVE", LEAVE);
            nots.put("NEARBY", NEARBY);
        }

        /**
         * Jackson reads an action through this method. The lookup is exact and case-sensitive, so
         * "ENTER" gives ENTER, while "enter" or an unknown string gives null.
         */
        @JsonCreator
        public static NotificationAction forValue(String value) {
            return nots.get(value);
        }

        /**
         * Jackson writes an action through this method. It finds the action's string by scanning
         * the map for the entry whose value is this constant.
         */
        @JsonValue
        public String toValue() {
            for (Map.Entry<String, NotificationAction> entry : nots.entrySet()) {
                if (entry.getValue() == this)
                    return entry.getKey();
            }

            // Reached only when a constant has no map entry; the static block maps all four.
            return null;
        }
    }

    /**
     * Writes this object with the shared mapper. Any exception is caught and yields null, so
     * callers must check for null.
     */
    @Override
    public String toJson() {
        try{
            return JSON.mapper.writeValueAsString(this);
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Reads the JSON stored under KEY_JSON. Errors from the mapper, such as malformed JSON, pass
     * to the caller.
     */
    public static Notification fromIntent(Intent intent) throws Exception {
        String json = intent.getStringExtra(KEY_JSON);
        return JSON.mapper.readValue(json, Notification.class);
    }
}
