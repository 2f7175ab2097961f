/*
 * Holds share texts as ObjectTitleItem values, one per content kind plus a default.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;
import com.synelin.proximity.models.object.ObjectTitleItem;

import org.json.JSONObject;

public class ConfigShareItem implements ModelClass {
    public ObjectTitleItem defaultt;
    public ObjectTitleItem exhibits;
    public ObjectTitleItem exhibition;
    public ObjectTitleItem events;
    public ObjectTitleItem temporary_exhibition;
    public ObjectTitleItem permanent_exhibition;
    public ObjectTitleItem tours;

    public ConfigShareItem(JSONObject json) {
        ModelParser.mapAll(this, json);
        ModelParser.map(this, json,
                "defaultt", "default"
        );
    }
}
