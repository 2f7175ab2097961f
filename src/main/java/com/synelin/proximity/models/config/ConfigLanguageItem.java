/*
 * Holds one language's full and short names, read from a JSON object.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import org.json.JSONObject;

public class ConfigLanguageItem implements ModelClass {

    //  >>  Constructors and member-variables
    public String name;
    public String shortName;

    public ConfigLanguageItem(JSONObject json) {
        ModelParser.map(this, json,
                "name", "name"
        );
        // The field name and the JSON key differ here, so the pair names shortName and the key
        // "short".
        ModelParser.map(this, json,
                "shortName", "short"
        );
    }
}
