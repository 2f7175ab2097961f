/*
 * Holds a set of string properties plus an integer v, filled from JSON by ModelParser.mapAll and
 * then v is read again explicitly.
 */
package com.synelin.proximity.models.object;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectPropertiesItem implements ModelClass, Serializable {

    private static final long serialVersionUID = 1020L;


    public String id;
    public String name;
    public String title;
    public String type;
    public String ct;
    public String url;
    public int v;

    public ObjectPropertiesItem() {

    }


    public ObjectPropertiesItem(JSONObject json) {
        ModelParser.mapAll(this, json);
        // v is re-read with getInt, which also accepts numeric strings such as "3"; if conversion
        // fails the exception is logged and v keeps its prior value.
        if (json.has("v")) {
            try {
                v = json.getInt("v");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
