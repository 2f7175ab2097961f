/*
 * Reads a JSON object whose values each hold integer "id" and "levelId" entries. Each one becomes
 * an ObjectFeedLocationAndroid stored under its key. Entries missing either integer are logged and
 * skipped while the rest are kept.
 */
package com.synelin.proximity.models.config;

import android.util.Log;

import com.torroro.framework.util.model.ModelClass;
import com.synelin.proximity.models.object.ObjectFeedLocationAndroid;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFeedLocationAndroid implements ModelClass {

    public Map<String, ObjectFeedLocationAndroid> feedLocation = new HashMap<>();

    public ConfigFeedLocationAndroid(JSONObject rawData) {
        Iterator<String> iterator = rawData.keys();

        while (iterator.hasNext()) {
            String next = iterator.next();
            try {
                // Example: {"k":{"id":3,"levelId":1}} stores under "k" an
                // ObjectFeedLocationAndroid built from 3 and 1.
                JSONObject obj = rawData.getJSONObject(next);
                int id = obj.getInt("id");
                int levelId = obj.getInt("levelId");
                ObjectFeedLocationAndroid item = new ObjectFeedLocationAndroid(id, levelId);
                feedLocation.put(next, item);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("lol", "feedLocationEx: " + e.getMessage());
            }

        }
    }

    /**
     * Returns the live map, so changes made by callers affect this object; setFeedLocation
     * replaces it whole.
     */
    public Map<String, ObjectFeedLocationAndroid> getFeedLocation() {
        return feedLocation;
    }

    public void setFeedLocation(Map<String, ObjectFeedLocationAndroid> feedLocation) {
        this.feedLocation = feedLocation;
    }

    @Override
    public String toString() {
        return "ConfigFeedLocationAndroid{" +
                "feedLocation=" + feedLocation +
                '}';
    }
}
