/*
 * Builds one section of content from a JSON object. Plain fields are handed to ModelParser.mapAll,
 * and Gson keeps the raw "objects" map. A flat items list is then built with one BaseItem per
 * element of each "objects" array, tagged with its key or with that key's alias from
 * "ct_alias_override". The alias map is read before the items loop because the loop looks keys up
 * in it. getObjectPictures later walks items to collect pictures.
 */
package com.synelin.proximity.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;
import com.synelin.proximity.models.object.ObjectImageItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Section implements ModelClass {
    public String id;
    public String menuTrigger;
    public String headline;
    /**
     * Keyed by the "objects" keys in sorted TreeMap order; stays null when the key is absent or
     * the Gson parse throws.
     */
    public Map<String, ArrayList<BaseItem>> objects;
    /**
     * One entry per array element across all "objects" keys, in the order the loops visit them.
     */
    public ArrayList<BaseItem> items;
    public LinkedHashMap<String, String> aliasOverrides;
    public String style;
    public String section_see_all_color;
    public SectionConfig config = null;

    public String section_backgroundColor;

    public String section_color;

    public Section() {
    }

    public Section(JSONObject rawData) {
        ModelParser.mapAll(this, rawData);
        // Set before any parsing, so items is an empty list rather than null when "objects" is
        // missing or every parse fails.
        items = new ArrayList<>();

        try {
            if (rawData.has("objects")) {
                objects = new Gson().fromJson(rawData.getJSONObject("objects").toString(), new TypeToken<TreeMap<String, ArrayList<BaseItem>>>() {}.getType());
            }
        } catch (Exception ex) {
        }

        try {
            if (rawData.has("ct_alias_override") &&
                    rawData.optJSONObject("ct_alias_override") != null) {
                // Only built when "ct_alias_override" is a JSON object; a value that is not a
                // string stops the loop, keeping the aliases read before it.
                aliasOverrides = new LinkedHashMap<>();
                JSONObject aliases = rawData.getJSONObject("ct_alias_override");
                Iterator<String> itr = aliases.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    aliasOverrides.put(key, aliases.getString(key));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (rawData.has("objects") &&
                    rawData.optJSONObject("objects") != null) {
                // This local shadows the objects field; it is the raw JSON, not the Gson map.
                JSONObject objects = rawData.getJSONObject("objects");
                Iterator<String> itr = objects.keys();
                while (itr.hasNext()) {
                    String key = itr.next();
                    // Keys whose value is not an array are skipped; elements that are not objects
                    // throw and end parsing, keeping items already added.
                    JSONArray itemsArray = objects.optJSONArray(key);
                    if (itemsArray != null) {
                        for (int i = 0; i < itemsArray.length(); i++) {
                            // Example: objects {"poi":[a,b]} with ct_alias_override
                            // {"poi":"exhibit"} adds two BaseItems keyed "exhibit"; without an
                            // alias they stay keyed "poi".
                            String replacementKey = key;
                            if (aliasOverrides != null && aliasOverrides.size() > 0) {
                                if (aliasOverrides.containsKey(key)) {
                                    replacementKey = aliasOverrides.get(key);
                                }
                            }
                            items.add(new BaseItem(replacementKey, itemsArray.getJSONObject(i)));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean hasMenuTrigger() {
        return menuTrigger != null && !menuTrigger.isEmpty();
    }

    public String getMenuTrigerId() {
        return menuTrigger;
    }

    public ArrayList<Section> getArray(JSONArray rawData) {
        return ModelParser.getModelList(this, rawData);
    }

    /**
     * Takes only the first image of each item and skips items with a null or empty image list, so
     * the result is never longer than items.
     */
    public ArrayList<ObjectImageItem> getObjectPictures() {
        ArrayList<ObjectImageItem> pictures = new ArrayList<>();
        for (BaseItem menuItem : items) {
            if (menuItem.images != null && menuItem.images.size() > 0) {
                pictures.add(menuItem.images.get(0));
            }
        }
        return pictures;
    }
}
