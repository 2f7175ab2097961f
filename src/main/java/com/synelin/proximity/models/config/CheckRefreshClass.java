/*
 * Carries three long values read from the JSON keys "config", "data" and "map", each mapped onto
 * the field of the same name; toString prints all three.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import org.json.JSONObject;

public class CheckRefreshClass implements ModelClass {
    public long config;
    public long data;
    public long map;

    public CheckRefreshClass(JSONObject rawData) {
        ModelParser.map(this, rawData, "config", "config");
        ModelParser.map(this, rawData, "data", "data");
        ModelParser.map(this, rawData, "map", "map");
    }

    @Override
    public String toString() {
        return "CheckRefreshClass{" +
                "config=" + config +
                ", data=" + data +
                ", map=" + map +
                '}';
    }
}
