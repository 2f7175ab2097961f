/*
 * Holds map and navigation settings, copied from JSON by ModelParser.mapAll.
 */
package com.synelin.proximity.models.config;

import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;

import org.json.JSONObject;

public class ConfigXOMapConfig implements ModelClass {

    //  >>  Constructors and member-variables
    public String config_storedRSSI_max_android;
    public int config_routeRecalculate_buffer;
    public int config_routeRecalculate_max_distance;
    public int map_max_zoom;
    public String config_navigation_line_color;
    public int config_navigation_line_size;
    public int config_gps_switcher_delay;
    public String config_current_polygon_stroke_color;
    public int config_current_polygon_line_width;
    /**
     * Field initializers run before the constructor body, so this true and the false below hold
     * unless mapAll assigns other values.
     */
    public boolean OnlyZoneMode = true;
    public String config_current_polygon_default_color;
    public String config_redTitle_background_color;
    public String config_redTitle_text_color;
    public String config_yellowTitle_background_color;
    public String config_yellowTitle_text_color;
    public boolean config_debug_mode = false;

    public ConfigXOMapConfig(JSONObject json) {
        ModelParser.mapAll(this, json);
    }
}
