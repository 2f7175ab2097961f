/*
 * Reads named map regions from JSON. Each top-level key must hold an object with a "polygon" array
 * of lat/lng points and a "levelConnect" object of integers. Each one becomes a RegionItem stored
 * under that key in region, which ConfigClass searches to find which region holds a location. A
 * key whose data throws JSONException is logged and left out, and the other keys are still read.
 */
package com.synelin.proximity.models.config;

import android.graphics.PointF;
import android.util.Log;

import com.torroro.framework.util.model.ModelClass;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigAreaHack implements ModelClass {
    /**
     * Package-private and mutable; getRegion hands out this same map, so changes made by callers
     * are seen here.
     */
    Map<String, RegionItem> region = new HashMap<>();

    public ConfigAreaHack(JSONObject rawData) {
        Iterator<String> iterator = rawData.keys();
        while (iterator.hasNext()) {
            String next = iterator.next();
            RegionItem value = new RegionItem();
            try {
                // A missing or malformed polygon makes createPoints return null, which is stored
                // as the points while reading goes on to levelConnect.
                value.setPoints(createPoints(rawData.getJSONObject(next)));
                // A missing "levelConnect" throws JSONException here, so the whole region is
                // skipped even if its polygon was read.
                value.setConnectedLevels(createLevelConnect(rawData.getJSONObject(next).getJSONObject("levelConnect")));

                region.put(next, value);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("lol", "parseEx2: " + e.getMessage());

            }
        }
    }

    public Map<String, RegionItem> getRegion() {
        return region;
    }

    public void setRegion(Map<String, RegionItem> region) {
        this.region = region;
    }

    @Override
    public String toString() {
        return "ConfigAreaHack{" +
                "region=" + region +
                '}';
    }

    /**
     * Values that are not integers are skipped one by one; the rest still end up in the returned
     * LevelConnect.
     */
    private LevelConnect createLevelConnect(JSONObject obj) {
        Map<String, Integer> region = new HashMap<>();
        Iterator<String> iterator = obj.keys();
        while (iterator.hasNext()) {
            String next = iterator.next();
            try {
                region.put(next, obj.getInt(next));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        LevelConnect levelConnect = new LevelConnect();
        levelConnect.setLevelConnector(region);
        return levelConnect;
    }

    /**
     * Example: polygon [{"lat":"1.5","lng":"2"}] yields one PointF with x 1.5 and y 2. Latitude
     * becomes x and longitude y.
     */
    private PointF[] createPoints(JSONObject obj) {
        try {
            JSONArray polygon = obj.getJSONArray("polygon");
            PointF[] pointFs = new PointF[polygon.length()];

            for (int i = 0; i < polygon.length(); i++) {
                // An element that is not a JSON object throws ClassCastException, which the
                // JSONException handler does not catch.
                JSONObject jb= (JSONObject) polygon.get(i);
                // Coordinates are read as strings and parsed, so a non-numeric value throws
                // NumberFormatException out of the constructor.
                float x = Float.parseFloat(jb.getString("lat"));
                float y= Float.parseFloat(jb.getString("lng"));
                PointF pointF = new PointF(x,y);
                pointFs[i] = pointF;
            }
            return pointFs;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("lol", "ParseEx1: " + e.getMessage());

        }
        // Reached only after a JSONException, so callers must accept null points.
        return null;
    }
}
