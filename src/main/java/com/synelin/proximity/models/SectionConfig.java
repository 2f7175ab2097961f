/*
 * Holds a section's settings, filling its id, API names, type, list style and see-all override
 * from JSON through ModelParser.mapAll.
 */
package com.synelin.proximity.models;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import org.json.JSONObject;

public class SectionConfig implements ModelClass {
    public int id;
    public String ctApiName;
    public String type;
    public String list_style;
    public String seeAllOverride;
    public String ct;

    public SectionConfig(JSONObject rawData) {
        ModelParser.mapAll(this, rawData);
    }
}
