/*
 * Reads a VHS event entry with a type, an image and per-language titles, and turns it into a
 * VhsItem for a chosen language.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;
import com.synelin.proximity.models.object.ObjectImageItem;
import com.synelin.vhsapp.api.model.VhsItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigVhsEventItem implements ModelClass {
    public String type;
    /**
     * LinkedHashMap keeps the titles in the order the JSON keys were iterated.
     */
    public Map<String, String> title = new LinkedHashMap<>();
    public String image;

    public ConfigVhsEventItem(JSONObject json) {
        ModelParser.map(this, json,
                "image", "image"
        );
        ModelParser.map(this, json,
                "type", "type"
        );

        try {
            JSONObject jsonTitle = json.getJSONObject("title");
            Iterator<String> it = jsonTitle.keys();
            while (it.hasNext()) {
                // The inner try skips one bad title entry and keeps the others. The outer catch
                // leaves the map empty when "title" is missing.
                try {
                    String langId = it.next();
                    String langTitle = jsonTitle.getString(langId);
                    title.put(langId, langTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "today" gives provider 2 and id 1, and "year" gives provider 1 and id 2; other types leave
     * both as VhsItem sets them. The title is null when lang has no entry.
     */
    public VhsItem toBaseItem(String lang) {
        VhsItem book = new VhsItem();
        if ("today".equals(type)) {
            book.customProviderId = 2;
            book.id = 1;
        } else if ("year".equals(type)) {
            book.customProviderId = 1;
            book.id = 2;
        }

        book.type = "custom";
        book.title = title.get(lang);

        book.images = new ArrayList<ObjectImageItem>();
        // The single image url fills all three sizes.
        ObjectImageItem img = new ObjectImageItem();
        img.medium = image;
        img.thumb = image;
        img.large = image;

        book.images.add(img);

        return book;
    }
}
