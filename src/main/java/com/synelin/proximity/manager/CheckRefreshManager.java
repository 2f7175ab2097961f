/*
 * Keeps one process-wide set of three flags saying whether config, data and map content need
 * reloading. getCheckRefresh parses a JSON of version counters, compares each counter with the
 * copy saved in preferences and sets the flags, which callers then read through the getters.
 */
package com.synelin.proximity.manager;

import android.content.Context;
import android.util.Log;

import com.torroro.framework.util.Prefs;
import com.synelin.proximity.models.config.CheckRefreshClass;

import org.json.JSONObject;

public class CheckRefreshManager {

    private static String CHECK_REFRESH = "pref_check_refresh";
    private boolean configUpdateNecessary = false;
    /**
     * Until getCheckRefresh first runs, data and map count as stale while config does not.
     */
    private boolean dataUpdateNecessary = true;
    private boolean mapUpdateNecessary = true;

    private static CheckRefreshManager instance;

    private CheckRefreshManager() {
    }

    public boolean isConfigUpdateNecessary() {
        return configUpdateNecessary;
    }

    public void setConfigUpdateNecessary(boolean configUpdateNecessary) {
        this.configUpdateNecessary = configUpdateNecessary;
    }

    public boolean isDataUpdateNecessary() {
        return dataUpdateNecessary;
    }

    public void setDataUpdateNecessary(boolean dataUpdateNecessary) {
        this.dataUpdateNecessary = dataUpdateNecessary;
    }

    public boolean isMapUpdateNecessary() {
        return mapUpdateNecessary;
    }

    public void setMapUpdateNecessary(boolean mapUpdateNecessary) {
        this.mapUpdateNecessary = mapUpdateNecessary;
    }

    public static CheckRefreshManager getInstance() {
        if (instance == null)
            instance = new CheckRefreshManager();
        return instance;
    }

    /**
     * Returns the newly parsed counters, or null if any step throws.
     */
    public CheckRefreshClass getCheckRefresh(Context context, String jObjectString) {
        try {
            JSONObject jObject = new JSONObject(jObjectString);
            CheckRefreshClass map = new CheckRefreshClass(jObject);
            String checkRefresh = Prefs.getInstance(context).getString(CHECK_REFRESH);

            if (checkRefresh != null) {
                JSONObject jObj = new JSONObject(Prefs.getInstance(context).getString(CHECK_REFRESH));
                CheckRefreshClass old = new CheckRefreshClass(jObj);
                // A flag is set only when the new counter is strictly greater: a stored map of 3
                // against a new 5 gives true, while 5 against 5 or against 4 gives false.
                configUpdateNecessary = old.config < map.config;
                dataUpdateNecessary = old.data < map.data;
                mapUpdateNecessary = old.map < map.map;
                // The saved JSON is replaced only when some counter rose, so a response with equal
                // or lower counters never overwrites the saved baseline.
                if (configUpdateNecessary || dataUpdateNecessary || mapUpdateNecessary) {
                    Prefs.getInstance(context).setString(CHECK_REFRESH, jObjectString);
                }
            } else {
                // With nothing saved yet, the response becomes the baseline and everything is
                // treated as stale.
                Prefs.getInstance(context).setString(CHECK_REFRESH, jObjectString);
                configUpdateNecessary = true;
                dataUpdateNecessary = true;
                mapUpdateNecessary = true;
            }
            return map;

        } catch (Throwable ex) {
            Log.d("lol", "checkRefreshEx: " + ex.getMessage());
            ex.printStackTrace();

        }
        return null;
    }
}
