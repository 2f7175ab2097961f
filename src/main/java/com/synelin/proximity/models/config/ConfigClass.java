/*
 * Holds the app-wide configuration read from one JSON object. The constructor copies each key into
 * a field through ModelParser.map, often under a different field name. It then reads eventTypes
 * with Gson and scales slideShowDelay by 1000. Nested blocks such as the font, languages, menu,
 * map items and the areaHack regions are passed to the same mapper. The helper methods read that
 * parsed state: they return the event selector reversed, find the region holding a coordinate,
 * look up a region's level link and fetch any field by name through reflection.
 */
package com.synelin.proximity.models.config;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torroro.framework.util.model.ModelClass;
import com.torroro.framework.util.model.ModelParser;
import com.synelin.proximity.models.MenuItem;
import com.synelin.proximity.models.object.ObjectMainAdvert;
import com.synelin.proximity.models.object.ObjectTitleItem;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ConfigClass implements ModelClass {
    public long timestamp;

    public String offline_size;
    public String feedback_key;
    public boolean arrive_detect_disabled;
    public boolean read_more_disabled;
    public boolean favourite_simple_list_mode;
    public ObjectTitleItem favourite_exhibit_header;
    public String default_image_content_mode;
    public String allowEvents = null;

    public String toolBarBackgroundImage = null;
    public String toolBarBackgroundColor = null;
    public String toolBarTitleColor = null;

    public String menuBackgroundImage = null;
    public String menuBackgroundColor = null;
    public String menuSelectedColor = null;

    public String baseTextColor = null;

    public String linesColorTextTop = null;
    public String linesColorTextBottom = null;
    public String linesColorTop = null;
    public String linesColorBottom = null;
    public String takeTitleColor = null;
    public String share_main_plus_color = null;

    public String takeBgColor = null;
    public String pwd = null;
    public boolean menuRefreshAble = false;
    public boolean menuIconEnabled = false;
    public boolean feedbackEnabled = false;
    public boolean shareEnabled = false;
    public boolean offlineMode = false;
    public boolean nearYouEnabled = false;
    public boolean lineFull = false;
    public boolean lineCut = false;
    public boolean need_scroll_preview = false;
    public String mediaButtonsTitleColor = null;
    public String mediaButtonsBgColor = null;
    public String shareButtonTitleColor = null;
    public String shareButtonBgColor = null;
    public String likeButtonTitleColor = null;
    public String likeButtonBgColor = null;
    public String shareItemColor = null;
    public String shareItemBackgroundColor = null;
    public int map_width;
    public int map_height;

    public String webpage = null;
    /**
     * These initializers run before the constructor body, so 5 stays the value whenever mapping
     * leaves the field untouched.
     */
    public int beacon_scanning_delay = 5;
    public int beacon_send_pieces = 5;
    /**
     * Holds 5000 after construction when the mapper leaves it at 5, because the constructor
     * multiplies it by 1000; readers must not scale it again.
     */
    public int slideShowDelay = 5;

    public ConfigFeedLocationAndroid feedLocationsAndroid;

    /**
     * Object and list fields start as null and keep null when their keys are absent, so readers
     * must check them; getRegionFromLatLng does so for areaHack.
     */
    public ArrayList<ConfigMapItem> map = null;
    public ConfigFont font = null;
    public ConfigLanguage languages = null;
    public ArrayList<MenuItem> menu = null;
    public ConfigAreaHack areaHack = null;


    public boolean matrixMode = false;
    public boolean settingsOfflineMode = false;
    public boolean settingsEarphoneMode = false;
    public boolean settingsTakeMePopup = true;
    public boolean search_block_enabled = false;

    public String mapType = null;
    public String impressum = null;
    public String feedback_url = null;
    public String priceType = null;
    public String subPointTitleColor = null;
    public String subPointBgColor = null;
    public String dateFormat = null;
    public String vipLineColor = null;
    public String listSeparator = null;
    public String defaultCutPosition = null;
    public int pagePer;
    public String section_see_all_color = null;

    public String image_background_color = null;
    public String views_background_color = null;
    public String config_main_navigation_bar_title_color = null;
    public String see_all_color = null;
    public String see_all_section_color = null;
    public String tabbar_title_color = null;
    public String tabbar_selected_title_color = null;
    public String near_you_title_color = null;
    public String near_you_background_color = null;
    public String logo = null;
    public ObjectTitleItem splash = null;
    public ObjectTitleItem map_popup = null;
    public ObjectTitleItem map_popup_tour = null;
    public String map_popup_background = null;
    public boolean config_show_feedback_on_main = false;
    public String map_for_gps_offline_mode = null;
    public String navigation_splash = null;

    public boolean hide_menu_cell_background_net = false;

    /**
     * Outer key to inner string map; filled by Gson rather than ModelParser and left null when the
     * key is absent or unparsable.
     */
    public Map<String, Map<String, String>> eventTypes;
    public boolean cell_text_center;

    public ConfigShareItem share_text = null;
    public String app_link_android = null;

    public ObjectMainAdvert mainAdvert = null;
    public boolean usingOfflineMode = false;
    public ConfigAllowedEvents allowed_events = null;

    public ConfigInstituteMainScreen instituteMainScreen = null;
    public boolean useXONavigation = false;

    public ConfigXOMapConfig xoMapConfig = null;
    public ArrayList<ConfigPageElement> bottomShare = null;
    public ArrayList<ConfigPageElement> media_world = null;
    public ArrayList<ConfigPageElement> chocolate = null;
    public ConfigPageElement mainEventButton = null;


    public String vhsTodayEventURL = null;


    public ArrayList<ConfigVhsEventItem> vhsEventSelector = null;

    /**
     * The calls name the target field first and the JSON key second. Renamed pairs such as
     * toolBarBackgroundImage from config_navigation_bar_background_image must be kept in step
     * whenever a key or field is renamed.
     */
    public ConfigClass(JSONObject rawData) {
        ModelParser.map(this, rawData, "timestamp", "timestamp");
        ModelParser.map(this, rawData, "map_width", "map_width");
        ModelParser.map(this, rawData, "map_height", "map_height");
        // The field is camel case but the JSON key is using_offline_mode.
        ModelParser.map(this, rawData, "usingOfflineMode", "using_offline_mode");
        ModelParser.map(this, rawData, "offline_size", "offline_size");
        ModelParser.map(this, rawData, "feedback_key", "feedback_key");
        ModelParser.map(this, rawData, "arrive_detect_disabled", "arrive_detect_disabled");
        ModelParser.map(this, rawData, "read_more_disabled", "read_more_disabled");
        ModelParser.map(this, rawData, "favourite_simple_list_mode", "favourite_simple_list_mode");
        ModelParser.map(this, rawData, "default_image_content_mode", "default_image_content_mode");
        ModelParser.map(this, rawData, "share_text", "share_text");
        ModelParser.map(this, rawData, "app_link_android", "app_link_android");
        ModelParser.map(this, rawData, "toolBarBackgroundImage", "config_navigation_bar_background_image");
        ModelParser.map(this, rawData, "toolBarBackgroundColor", "config_navigation_bar_background_color");
        ModelParser.map(this, rawData, "toolBarTitleColor", "config_navigation_bar_title_color");
        ModelParser.map(this, rawData, "menuBackgroundImage", "config_menu_background_image");
        ModelParser.map(this, rawData, "menuBackgroundColor", "config_menu_background_color");
        ModelParser.map(this, rawData, "menuSelectedColor", "config_menu_selected_color");
        ModelParser.map(this, rawData, "baseTextColor", "config_title_color");
        ModelParser.map(this, rawData, "share_main_plus_color", "share_main_plus_color");
        ModelParser.map(this, rawData, "linesColorTextTop", "config_lines_title_color_top");
        ModelParser.map(this, rawData, "linesColorTextBottom", "config_lines_title_color_bottom");
        ModelParser.map(this, rawData, "linesColorTop", "config_lines_color_top");
        ModelParser.map(this, rawData, "linesColorBottom", "config_lines_color_bottom");
        ModelParser.map(this, rawData, "takeTitleColor", "config_take_me_here_title_color");
        ModelParser.map(this, rawData, "takeBgColor", "config_take_me_here_background_color");
        ModelParser.map(this, rawData, "pwd", "pwd");
        ModelParser.map(this, rawData, "webpage", "webpage");
        ModelParser.map(this, rawData, "menuRefreshAble", "config_menu_refreshable");
        // config_show_feedback_on_main is mapped here into feedbackEnabled and again further down
        // into the field of the same name, so the two booleans always come from one key.
        ModelParser.map(this, rawData, "feedbackEnabled", "config_show_feedback_on_main");
        ModelParser.map(this, rawData, "shareEnabled", "config_show_share_on_main");
        ModelParser.map(this, rawData, "menuIconEnabled", "config_show_menu_icon");
        ModelParser.map(this, rawData, "offlineMode", "config_only_offline_mode");
        ModelParser.map(this, rawData, "nearYouEnabled", "config_near_you_enable");
        ModelParser.map(this, rawData, "lineFull", "config_object_line_fully_to_wall");
        ModelParser.map(this, rawData, "lineCut", "config_object_line_cutter");
        ModelParser.map(this, rawData, "need_scroll_preview", "need_scroll_preview");
        ModelParser.map(this, rawData, "mediaButtonsTitleColor", "config_play_buttons_titleColor");
        ModelParser.map(this, rawData, "mediaButtonsBgColor", "config_play_buttons_bgcolor");
        ModelParser.map(this, rawData, "shareButtonTitleColor", "config_share_button_titleColor");
        ModelParser.map(this, rawData, "shareButtonBgColor", "config_share_button_bgcolor");
        ModelParser.map(this, rawData, "likeButtonTitleColor", "config_like_button_titleColor");
        ModelParser.map(this, rawData, "likeButtonBgColor", "config_like_button_bgcolor");
        ModelParser.map(this, rawData, "shareItemColor", "shareItemColor");
        ModelParser.map(this, rawData, "shareItemBackgroundColor", "shareItemBackgroundColor");
        // Read as the raw value, which is multiplied by 1000 at the end of the constructor.
        ModelParser.map(this, rawData, "slideShowDelay", "config_slideShow_delay");
        // This form passes only the field name; these two fields keep their default of 5 if
        // nothing is written to them.
        ModelParser.map(this, rawData, "beacon_scanning_delay");
        ModelParser.map(this, rawData, "beacon_send_pieces");

        // These targets are model types or lists of them, so the same mapper is given nested JSON
        // here and not scalars.
        ModelParser.map(this, rawData, "font", "font");
        ModelParser.map(this, rawData, "languages", "supported_languages");
        ModelParser.map(this, rawData, "map", "map");
        ModelParser.map(this, rawData, "menu", "menu");
        ModelParser.map(this, rawData, "areaHack", "areaHack");

        ModelParser.map(this, rawData, "matrixMode", "config_top_matrix_mode");
        ModelParser.map(this, rawData, "settingsOfflineMode", "settings_offline_mode");
        ModelParser.map(this, rawData, "settingsEarphoneMode", "settings_earphone_mode");
        // Read from pagination_item_number; an int with no initializer, so it is 0 unless mapped.
        ModelParser.map(this, rawData, "pagePer", "pagination_item_number");
        ModelParser.map(this, rawData, "mapType", "map_type");
        ModelParser.map(this, rawData, "impressum", "impressum_url");
        ModelParser.map(this, rawData, "feedback_url", "feedback_url");
        ModelParser.map(this, rawData, "priceType", "priceType");
        ModelParser.map(this, rawData, "subPointTitleColor", "config_subpoint_titleColor");
        ModelParser.map(this, rawData, "subPointBgColor", "config_subpoint_backgroundColor");
        ModelParser.map(this, rawData, "dateFormat", "date_format");
        ModelParser.map(this, rawData, "vipLineColor", "vip_line_color");
        ModelParser.map(this, rawData, "listSeparator", "list_simple_bottom_line_color");
        ModelParser.map(this, rawData, "defaultCutPosition", "default_image_cut_position");
        ModelParser.map(this, rawData, "favourite_exhibit_header", "favourite_exhibit_header");
        ModelParser.map(this, rawData, "search_block_enabled", "search_block_enabled");
        ModelParser.map(this, rawData, "image_background_color", "image_background_color");
        ModelParser.map(this, rawData, "tabbar_title_color", "tabbar_title_color");
        ModelParser.map(this, rawData, "tabbar_selected_title_color", "tabbar_selected_title_color");
        ModelParser.map(this, rawData, "config_main_navigation_bar_title_color", "config_main_navigation_bar_title_color");

        ModelParser.map(this, rawData, "logo", "logo");
        ModelParser.map(this, rawData, "cell_text_center", "cell_text_center");
        ModelParser.map(this, rawData, "see_all_color", "see_all_color");
        ModelParser.map(this, rawData, "see_all_section_color", "see_all_section_color");
        ModelParser.map(this, rawData, "map_for_gps_offline_mode", "map_for_gps_offline_mode_android");
        ModelParser.map(this, rawData, "splash", "splash");
        ModelParser.map(this, rawData, "feedLocationsAndroid", "feedLocationsAndroid");
        // The field navigation_splash is fed from the key notification_spash exactly as spelled,
        // so the key string must match the JSON byte for byte.
        ModelParser.map(this, rawData, "navigation_splash", "notification_spash");
        ModelParser.map(this, rawData, "map_popup_background", "map_popup_background");
        ModelParser.map(this, rawData, "map_popup_tour", "map_popup_tour");
        ModelParser.map(this, rawData, "map_popup", "map_popup");
        ModelParser.map(this, rawData, "config_show_feedback_on_main", "config_show_feedback_on_main");
        ModelParser.map(this, rawData, "views_background_color", "views_background_color");

        ModelParser.map(this, rawData, "near_you_title_color", "near_you_title_color");
        ModelParser.map(this, rawData, "near_you_background_color", "near_you_background_color");
        ModelParser.map(this, rawData, "section_see_all_color", "section_see_all_color");
        ModelParser.map(this, rawData, "hide_menu_cell_background_net", "hide_menu_cell_background_net");

        ModelParser.map(this, rawData, "allowEvents", "allowEvents");

        ModelParser.map(this, rawData, "mainAdvert", "mainAdvert");
        ModelParser.map(this, rawData, "allowed_events", "allowed_events");

        ModelParser.map(this, rawData, "instituteMainScreen", "instituteMainScreen");

        ModelParser.map(this, rawData, "xoMapConfig", "xoMapConfig");

        ModelParser.map(this, rawData, "useXONavigation", "useXONavigation");

        ModelParser.map(this, rawData, "vhsTodayEventURL", "vhsTodayEventURL");
        ModelParser.map(this, rawData, "vhsEventSelector", "vhsEventSelector");

        ModelParser.map(this, rawData, "bottomShare", "bottomShare");
        ModelParser.map(this, rawData, "media_world", "media_world");

        ModelParser.map(this, rawData, "mainEventButton", "mainEventButton");

        ModelParser.map(this, rawData, "chocolate", "chocolate");


        // Kept out of ModelParser because the target is a nested generic map; Gson needs the
        // TypeToken to know both value types.
        try {
            Type type = new TypeToken<Map<String, Map<String, String>>>() {
            }.getType();
            // Example: {"eventTypes":{"a":{"b":"c"}}} makes eventTypes.get("a").get("b") return
            // "c". Any exception, including a missing key, is swallowed and leaves the field null.
            eventTypes = new Gson().fromJson(rawData.getJSONObject("eventTypes").toString(), type);
        } catch (Exception e) {

        }


        // Must run after the mapping above and only once per instance; a mapped 3 becomes 3000 and
        // the default 5 becomes 5000.
        slideShowDelay = slideShowDelay * 1000;
    }


    /**
     * Returns a new list in reverse order and leaves vhsEventSelector unchanged; null or empty
     * input gives an empty list.
     */
    public ArrayList<ConfigVhsEventItem> getVhsEvents() {
        ArrayList<ConfigVhsEventItem> temp = new ArrayList<>();
        if (vhsEventSelector != null && vhsEventSelector.size() > 0) {
            // Walks from the last index down to 0, so [A,B,C] comes back as [C,B,A].
            for (int i = vhsEventSelector.size() - 1; i >= 0; i--) {
                temp.add(vhsEventSelector.get(i));
            }
        }
        return temp;
    }

    /**
     * Returns the name of the first region whose RegionItem reports the point inside, or "" when
     * there is no areaHack or no region matches.
     */
    public String getRegionFromLatLng(LatLng latLng) {
        if (areaHack == null)
            return "";
        Set<String> strings = areaHack.getRegion().keySet();
        // The regions sit in a HashMap, so when polygons overlap, which matching name comes first
        // depends on hash order and not on JSON order.
        for (String name : strings) {
            if (areaHack.getRegion().get(name).hasInside(latLng)) {
                return name;
            }
        }

        return "";

    }


    /**
     * Looks up the region by name, then looks up that same name in its levelConnect map. Example:
     * region "hall" with levelConnect {"hall":2} gives "2". areaHack, the region and that key must
     * all exist, or a NullPointerException is thrown.
     */
    public String getLevelConnectForRegion(String name) {
        return areaHack.getRegion().get(name).getConnectedLevels().getLevelConnector().get(name).toString();
    }

    /**
     * Reads a field by its Java name, not its JSON key. It returns null both for unknown names and
     * for fields that are null, and primitive fields come back boxed, such as pagePer as an
     * Integer.
     */
    public Object getValue(String fieldName) {
        Object value = null;
        try {
            Class<?> clazz = this.getClass();
            // getDeclaredField sees only fields declared on the runtime class itself; for a
            // subclass instance, fields declared here are not found and null is returned.
            Field field = clazz.getDeclaredField(fieldName);
            value = field.get(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
