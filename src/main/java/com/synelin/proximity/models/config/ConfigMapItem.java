/*
 * Describes one map image: its floor, title, rate and url, plus pixel size taken from its bounds.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigMapItem implements ModelClass {

    //  >>  Constructors and member-variables
    public String floor;
    public String title;
    public float rate;
    public String url;
    public int origHeight;
    public int origWidth;

    public ConfigMapItem(JSONObject json) {
        ModelParser.mapAll(this, json);
        try {
            // Reads the second entry of "bounds" as [height, width]. For example, bounds
            // [[0,0],[1200,800]] gives origHeight 1200 and origWidth 800. If bounds is missing or
            // malformed, both stay 0.
            JSONArray array = json.getJSONArray("bounds").getJSONArray(1);
            origWidth = array.getInt(1);
            origHeight = array.getInt(0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
