/*
 * Holds four maps of setting definitions, for users, edges, places and notifications, each keyed
 * by tag. Jackson fills them through the annotated constructor, and the package constructor leaves
 * them empty. decodeEntry picks the map by Type, finds the definition for an entry's key, and
 * builds a typed UserValue from the entry's string value in that definition's format. It returns
 * null whenever no value can be built.
 */
package com.mirivex.indoor;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Settings {

    public static final String TYPE = "SETTINGS";

    protected static final String KEY_USERS = "users";
    protected static final String KEY_EDGES = "edges";
    protected static final String KEY_PLACES= "places";
    protected static final String KEY_NOTIFICATIONS = "notifications";

    enum Type {
        USERS, EDGES, PLACES,NOTIFICATIONS
    }

    public final HashMap<String, Values.Settings.UserValue> users;
    public final HashMap<String, Values.Settings.UserValue> edges;
    public final HashMap<String,Values.Settings.UserValue>places;
    public final HashMap<String,Values.Settings.UserValue>notifications;

    @JsonCreator
    protected Settings(@JsonProperty(KEY_USERS) HashMap<String, Values.Settings.UserValue> users,
                       @JsonProperty(KEY_EDGES) HashMap<String, Values.Settings.UserValue> edges,
                       @JsonProperty(KEY_PLACES) HashMap<String,Values.Settings.UserValue>places,
                       @JsonProperty((KEY_NOTIFICATIONS)) HashMap<String,Values.Settings.UserValue> notifications) {
        this.users = users;
        this.edges = edges;
        this.places = places;
        this.notifications = notifications;
        
    }

    /**
     * Empty maps make every lookup in decodeEntry miss, so each entry decodes to null instead of
     * failing.
     */
    Settings() {
        this.users = new HashMap<>();
        this.edges = new HashMap<>();
        this.places = new HashMap<>();
        this.notifications = new HashMap<>();
    }

    Values.Settings.UserValue decodeEntry(Map.Entry<String, String> entry, Type type) {
        return decodeEntry(entry, type, null);
    }

    /**
     * The prefix is cut by length alone, e.g. removePrefix sm- turns key sm-age into tag age; the
     * key is not checked to start with it.
     */
    Values.Settings.UserValue decodeEntry(Map.Entry<String, String> entry, Type type, String removePrefix) {
        try {
            String tag=(removePrefix!=null)?entry.getKey().substring(removePrefix.length()):entry.getKey();

            Values.Settings.UserValue c = null;
            switch (type) {
                case USERS:
                    c = users.get(tag);
                    break;
                case EDGES:
                    c =edges.get(tag);
                    break;
                case PLACES:
                    c = places.get(tag);
                    break;
                case NOTIFICATIONS:
                    c = notifications.get(tag);
                    break;
            }

            // The value is parsed by the stored definition's format. FIXED parses as int and
            // carries the definition's fixedValues, NUMBER parses as double, and BOOLEAN gives
            // false for anything but true in any case. DATE and STRING are kept as text.
            if (c != null ) {
                switch (c.format) {
                    case FIXED:
                        return new Values.Settings.UserValue<>(Integer.parseInt(entry.getValue()), c.format, c.fixedValues);
                    case NUMBER:
                        return new Values.Settings.UserValue<>(Double.parseDouble(entry.getValue()), c.format);
                    case DATE:
                        return new Values.Settings.UserValue<>(entry.getValue(), c.format);
                    case BOOLEAN:
                        return new Values.Settings.UserValue<>(Boolean.parseBoolean(entry.getValue()), c.format);
                    case STRING:
                        return new Values.Settings.UserValue<>(entry.getValue(), c.format);
                    default:
                        Log.w(TYPE, "Tag " + entry.getKey() + " has unknown format. dismissing it");
                }

            } else {
                // Returns null here; UserProfile keeps such entries as orphans.
                Log.w(TYPE, "Tag " + entry.getKey() + " deleted from settings, kept it as orphan");
            }

        } catch (Exception e) {
            // Any exception ends in a logged warning and null, such as NumberFormatException for
            // abc under NUMBER, a key shorter than removePrefix, or a null map.
            Log.w(TYPE, "Key " + entry.getKey() + " cannot be decoded", e);
        }
        return null;
    }
}
