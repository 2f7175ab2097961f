/*
 * Stores the raw config JSON in preferences and lazily parses it into a ConfigClass cached in a
 * static field shared by all callers.
 */
package com.synelin.proximity.manager;

import android.content.Context;

import com.torroro.framework.util.Prefs;
import com.synelin.proximity.models.config.ConfigClass;

import org.json.JSONObject;

public class ConfigManager {

    public static String CONFIG = "pref_config";
    private static ConfigManager instance;
    private static ConfigClass configClass;

    public static ConfigManager getInstance() {
        if (instance == null)
            instance = new ConfigManager();
        return instance;
    }

    private ConfigManager() {
    }

    /**
     * Only writes the preference; the cached object stays until reset runs, so call reset
     * afterwards for getConfig to parse the new JSON.
     */
    public void setConfig(Context context, String config) {
        Prefs.getInstance(context).setString(CONFIG, config);
    }

    public ConfigClass getConfig(Context context) {
        // If parsing fails, the cache stays null, null is returned and the next call tries again.
        if (configClass == null) {
            try {
                configClass = new ConfigClass(new JSONObject(Prefs.getInstance(context).getString(CONFIG)));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return configClass;
    }

    public void reset() {
        configClass = null;
    }
}
