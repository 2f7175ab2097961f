package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The config's "allowed_events": which user actions (appLaunch, menuClick, favourite, download, search,
 * tag, navigationStart ...) the app logs, e.g. {"favourite": true, "search": false}. RequestManager.PostEvent
 * sends only the events named here as allowed.
 */
public class ConfigAllowedEvents implements ModelClass {

    public Map<String, Boolean> events = new LinkedHashMap<>();

    public ConfigAllowedEvents(JSONObject json) {
        Iterator<String> keysIter = json.keys();
        while (keysIter.hasNext()) {
            String key = keysIter.next();
            Object value = json.opt(key);
            events.put(key, Boolean.TRUE.equals(value) || "true".equals(value) || "1".equals(String.valueOf(value)));
        }
    }

    public boolean isAllowed(String event) {
        return Boolean.TRUE.equals(events.get(event));
    }
}
