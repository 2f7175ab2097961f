/*
 * Parses the language config: the default language, plus one ConfigLanguageItem per entry of the
 * "items" object.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ConfigLanguage implements ModelClass {

    //  >>  Constructors and member-variables
    public String app_default;
    public ArrayList<ConfigLanguageItem> items;

    public ConfigLanguage(JSONObject json) {
        ModelParser.map(this, json,
                "app_default", "app_default"
        );

        try {
            // items stays null when "items" is missing or not an object. A value that is not an
            // object throws, and the catch then ends the loop, leaving items only partly filled.
            if (json.has("items") && json.optJSONObject("items") != null) {
                items = new ArrayList<ConfigLanguageItem>();
                JSONObject itemsJson = json.getJSONObject("items");
                Iterator<String> keysIter = itemsJson.keys();
                while (keysIter.hasNext()) {
                    String key = keysIter.next();
                    items.add(new ConfigLanguageItem(itemsJson.getJSONObject(key)));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
