/*
 * Holds the light, bold and regular font values read from JSON through ModelParser.mapAll.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import org.json.JSONObject;

public class ConfigFont implements ModelClass {
    public String light;
    public String bold;
    public String regular;

    public ConfigFont(JSONObject rawData) {
        ModelParser.mapAll(this, rawData);
    }
}
