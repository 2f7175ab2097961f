/*
 * Wraps a list of event items read from JSON by ModelParser.mapAll into the events field.
 */
package com.synelin.proximity.models;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class SectionEvents implements ModelClass {
    public ArrayList<BaseItem> events;

    public SectionEvents(JSONObject rawData) {
        ModelParser.mapAll(this, rawData);
    }
}
