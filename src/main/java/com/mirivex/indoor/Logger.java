package com.mirivex.indoor;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logger manages logging of user data values.
 */
public class Logger {
    private static final String TAG = Logger.class.getSimpleName();
    private final DataHandler dataHandler;
    
    /**
     * Number of routes to keep in UserProfile's routes.
     */
    public static final int THRESHOLD_ROUTES = 10;

    /**
     * Creates a new Logger.
     * @param dataHandler used to contact the server and database
     */
    public Logger(DataHandler dataHandler) {
        this.dataHandler = dataHandler;
    }

    /**
     * Submits the position which is contained in LocationResult.
     * If the type is 0, the position is logged together with its building and floor via {@link UserProfile}.updateLive,
     * otherwise only the coordinates and a timestamp are logged.
     * @param position containing information about the position of the user
     */
    public void logPosition(LocationResult position) {
        String timestamp = Utils.getIso8601UTCDateStringWithSeconds(new Date());
        
        // Only beacon fixes carry building and floor. Any other type logs just the coordinates and
        // the timestamp.
        if (position.type == LocationResult.TYPE_BEACON) {
            dataHandler.getUserProfile().updateLive(position.latitude, position.longitude, timestamp, position.building, position.floor);            
        } else {
            dataHandler.getUserProfile().updateLive(position.latitude, position.longitude, timestamp);            
        }
        // The profile object is changed in place first. It is then passed whole to
        // updateUserProfile, so both steps are needed for the change to leave this object.
        dataHandler.updateUserProfile(dataHandler.getUserProfile());
    }

    /**
     * Submits the current position (x and y coordinates)
     * @param x coordinate of the current position
     * @param y coordinate of the current position
     * @deprecated use {@link #logPosition(LocationResult)} instead
     */
    @Deprecated
    public void logPosition(double x, double y) {
        // updateLive takes latitude before longitude, so y goes first. This matches Place, where y
        // is latitude and x is longitude.
        dataHandler.getUserProfile().updateLive(y, x, Utils.getIso8601UTCDateStringWithSeconds(new Date()));
        dataHandler.updateUserProfile(dataHandler.getUserProfile());
    }

    /**
     * logs a full route
     * @param route to store and log
     */
    public void logRoute(Route route) {
        logRoute(route.toString());
    }

    /**
     * The profile's routes string is a JSON object used as a ring buffer. routesCount is the next
     * slot to write in routesArray. Example: with a count of 9, the path goes to slot 9 and the
     * count becomes (9+1)%10 = 0, so the 11th route overwrites the 1st. Any parse error or missing
     * key is logged and the route is dropped, and the profile is left unchanged.
     */
    public void logRoute(String path) {
        try {
            String userRoutes = dataHandler.getUserProfile().routes;
            JSONObject routes = new JSONObject(userRoutes);
            int thisRoute = routes.getInt("routesCount");
            
            // Writing at an index replaces that slot, so at most THRESHOLD_ROUTES routes are kept.
            routes.getJSONArray("routesArray").put(thisRoute, path);
            routes.put("routesCount", (thisRoute+1)%THRESHOLD_ROUTES);
            dataHandler.getUserProfile().routes = routes.toString();
            dataHandler.updateUserProfile(dataHandler.getUserProfile());
        } catch (Exception e) {
            Log.e(TAG, "Logger cannot log route", e);
        }
    }


    /**
     * @return array of string keys which exist in the settings for the field UserProfiles
     * @see UserProfile
     */
    public ArrayList<String> getStatsKeys() {
        return dataHandler.getUserProfile().getStatsKeys();
    }

    /**
     * Returns the UserValue given the key of UserProfiles variables
     * @param key of the variable
     * @return UserValue
     */
    public Values.Settings.UserValue getStatsProp(String key) {
        return dataHandler.getUserProfile().getStatsProp(key);
    }

    /**
     * Sets the value of a valid field in the class {@link UserProfile}.
     * If there is an invalid key, an exception is thrown. The possible keys are listed in the general settings JSON file
     * @param key valid key
     * @param value value of any type, but has to match the expected format of the key, which is defined by Settings
     * @throws Exception if the key is not in the settings or the format does not match
     */
    public void putStatsProp(String key, Values.Settings.UserValue value) throws Exception {
        // Both checks run before any write, so a rejected value leaves the profile untouched.
        // Stats keys are checked against settings.users.
        if(!dataHandler.getSettings().users.containsKey(key))
            throw new Exception("Key " + key + " is not in the settings");
        
        if(dataHandler.getSettings().users.get(key).format!=value.format)
            throw new Exception("Key " + key + " should be of type " + dataHandler.getSettings().users.get(key).format + " but it is " + value.format);
                
        dataHandler.getUserProfile().putStatsProp(key, value);
        dataHandler.updateUserProfile(dataHandler.getUserProfile());
    }
    
    /**
     * Sets the values of valid fields in the class {@link UserProfile}.
     * If there is an invalid key, an exception is thrown. The possible keys are listed in the general settings JSON file
     * @param values map
     * @throws Exception if a key is not in the settings or a format does not match
     */
    public void putStatsProp(HashMap<String, Values.Settings.UserValue> values) throws Exception {
        // Every entry is validated before any is written, so one bad key rejects the whole map
        // with no partial update. An empty map writes nothing but still submits the profile.
        for (Map.Entry<String, Values.Settings.UserValue> keyValue : values.entrySet()) {
            if(!dataHandler.getSettings().users.containsKey(keyValue.getKey()))
                throw new Exception("Key " + keyValue.getKey() + " is not in the settings");
            
            if(dataHandler.getSettings().users.get(keyValue.getKey()).format!=keyValue.getValue().format)
                throw new Exception("Key " + keyValue.getKey() + " should be of type " + dataHandler.getSettings().users.get(keyValue.getKey()).format + " but it is " + keyValue.getValue().format);
        }
        
        for (Map.Entry<String, Values.Settings.UserValue> keyValue : values.entrySet()) {
            dataHandler.getUserProfile().putStatsProp(keyValue.getKey(), keyValue.getValue());
        }
        
        // The profile is submitted once, after all values are in place.
        dataHandler.updateUserProfile(dataHandler.getUserProfile());
    }

    /**
     * @return array of the nav keys of the UserProfile
     * @see UserProfile
     */
    public ArrayList<String> getNavKeys() {
        return dataHandler.getUserProfile().getNavKeys();
    }

    /**
     * Returns the UserValue given the key of UserProfiles nav variables
     * @param key of the nav variable
     * @return UserValue
     */
    public Values.Settings.UserValue getNavProp(String key) {
        return dataHandler.getUserProfile().getNavProp(key);
    }

    /**
     * Sets the value of a valid field in the class {@link UserProfile}.
     * If there is an invalid key, an exception is thrown. The possible keys are listed in the general settings JSON file
     * @param key valid key
     * @param value value of any type, but has to match the expected format of the key, which is defined by Settings
     * @throws Exception if the key is not in the settings or the format does not match
     */
    public void putNavProp(String key, Values.Settings.UserValue value) throws Exception{
        // Nav keys are checked against settings.edges, not settings.users.
        if(!dataHandler.getSettings().edges.containsKey(key))
            throw new Exception("Key " + key + " is not in the settings");
        
        if(dataHandler.getSettings().edges.get(key).format!=value.format)
            throw new Exception("Key " + key + " should be of type " + dataHandler.getSettings().edges.get(key).format + " but it is " + value.format);
        
        dataHandler.getUserProfile().putNavProp(key, value);
        dataHandler.updateUserProfile(dataHandler.getUserProfile());
    }

    /**
     * Sets the values of valid fields in the class {@link UserProfile}.
     * If there is an invalid key, an exception is thrown. The possible keys are listed in the general settings JSON file
     * @param values map
     * @throws Exception if a key is not in the settings or a format does not match
     */
    public void putNavProp(HashMap<String, Values.Settings.UserValue> values) throws Exception{
        // Validation runs over the whole map first, as in putStatsProp, so a failure leaves the
        // profile unchanged.
        for (Map.Entry<String, Values.Settings.UserValue> keyValue : values.entrySet()) {
            if(!dataHandler.getSettings().edges.containsKey(keyValue.getKey()))
                throw new Exception("Key " + keyValue.getKey() + " is not in the settings");
            
            if(dataHandler.getSettings().edges.get(keyValue.getKey()).format!=keyValue.getValue().format)
                throw new Exception("Key " + keyValue.getKey() + " should be of type " + dataHandler.getSettings().edges.get(keyValue.getKey()).format + " but it is " + keyValue.getValue().format);
        }
        
        for (Map.Entry<String, Values.Settings.UserValue> keyValue : values.entrySet()) {
            dataHandler.getUserProfile().putNavProp(keyValue.getKey(), keyValue.getValue());
        }
        
        dataHandler.updateUserProfile(dataHandler.getUserProfile());
    }
}
