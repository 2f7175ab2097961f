/*
 * Gathers the app's intent action strings, request method names, layout ratios and proximity
 * defaults, plus helpers for cached JSON content. Action strings are built from
 * AppConfig.BASE_ACTION. The non-final ones are changed at runtime by setTab, so code that reads
 * them must run after setTab if it is to see the tablet form. ReadContent builds a BaseItem from a
 * cached file that ReadMessage reads from the app's private "JSON" directory.
 */
package com.synelin.proximity;

import static com.synelin.proximity.AppConfig.BASE_ACTION;

import android.content.Context;

import com.synelin.proximity.models.BaseItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * common application globals
 */
public class AppGlobals {
    /**
     * With BASE_ACTION "com.synelin.ikv." this is "com.synelin.ikv.HOME"; as a non-final field it
     * becomes "com.synelin.ikv.HOME_L" after setTab runs on a tablet.
     */
    public static String HOME_ACTION = BASE_ACTION + "HOME";
    public static String LOGIN_ACTION = BASE_ACTION + "LOGIN";
    public static String CATEGORY_ACTION = BASE_ACTION + "CATEGORY";
    /**
     * Final action strings like this one are never rewritten by setTab, so they stay the same on
     * phones and tablets.
     */
    public static final String FAVOURITE_ACTION = BASE_ACTION + "FAVOURITE";
    public static final String STATIONS_360_ACTION = BASE_ACTION + "STATIONS_360";
    public static final String SATELLITE_ACTION = BASE_ACTION + "SATELLITE";
    public static final String GENERAL_ACTION = BASE_ACTION + "GENERAL";
    public static final String IMPRESSUM_ACTION = BASE_ACTION + "IMPRESSUM";
    public static String PRIVACY_ACTION = BASE_ACTION + "PRIVACY";
    public static final String DOWNLOAD_ACTION = BASE_ACTION + "DOWNLOAD";
    public static String SPEAKER_ACTION = BASE_ACTION + "SPEAKER";
    public static String SPEAKS_IN_ACTION = BASE_ACTION + "SPEAKS_IN";
    public static String EXHIBITOR_ACTION = BASE_ACTION + "EXHIBITOR";
    public static String STATION_DETAIL_ACTION = BASE_ACTION + "STATION_DETAIL";
    public static String PROGRAM_PLAN_SUB_ACTION = BASE_ACTION + "PROGRAM_PLAN_SUB";
    public static String PROGRAM_PLAN_MAIN_ACTION = BASE_ACTION + "PROGRAM_PLAN_MAIN";
    public static String MAP_ACTION = BASE_ACTION + "MAP";
    public static String INDOOR_MAP_ACTION = BASE_ACTION + "INDOOR_MAP";
    public static final String OWN_TOUR_ACTION = BASE_ACTION + "OWN_TOUR";
    public static final String TOUR_ITEM_LIST_ACTION = BASE_ACTION + "TOUR_ITEM_LIST";
    public static String SEARCH = BASE_ACTION + "SEARCH";
    public static String SEARCH_DETAIL = BASE_ACTION + "SEARCH_DETAIL";
    public static String NOTIFICATION_LIST_ACTION = BASE_ACTION + "NOTIFICATION";

    public static final String EVENT_SEARCH = BASE_ACTION + "EVENT_SEARCH";
    public static final String EVENT_SEARCH_DETAIL = BASE_ACTION + "EVENT_SEARCH_DETAIL";
    public static final String SEARCH_EVENT_RESULT_ACTION = BASE_ACTION + "SEARCH_EVENT_RESULT";

    public static final String MP3 = BASE_ACTION + "MP3";
    public static final String VIDEO = BASE_ACTION + "VIDEO";
    public static final String WEBVIEW = BASE_ACTION + "WEBVIEW";
    public static final String FULL_GALLERY = BASE_ACTION + "FULL_GALLERY";
    public static final String BLE_MSG = BASE_ACTION + "BLE_MSG";
    public static String FLOOR_SELECTOR_ACTION = BASE_ACTION + "FLOOR_SELECTOR_ACTION";

    public static final String RELOAD_END = BASE_ACTION + "RELOAD_END";
    /**
     * Unlike the action strings, these request names have no BASE_ACTION prefix and are used as
     * plain strings.
     */
    public static final String GET_MENU = "getMenu";
    public static final String GET_MAIN = "getMain";
    public static final String GET_SECTION_SEE_ALL = "getSectionSeeAll";

    public static final String GET_MAP = "getMap";
    public static final String GET_EVENTS = "getEvents";
    public static final String GET_ALL = "getAll";
    public static final String GET_EVENT = "getEvent";
    public static final String GET_CONTENT = "getContent";
    public static final String GET_BEACON = "getContentByBeacon";
    public static final String GET_CONFIG = "getConfig";
    public static final String GET_SEARCH = "search";
    public static final String GET_CONTENTLIST = "getContentList";

    public static final String SEND_TOKEN = "subscribeDevice";

    public static final String TAGS_FOR_EVENT = "setTagsForNotification";
    public static final String NOTIFICATION_TAGS = "getAllNotificationTags";
    public static final String NOTIFICATION_FOR_EVENT = "setNotificationForEvent";
    public static final String POST_EVENT = "event";
    public static final String CHECK_REFRESH = "checkRefresh";

    /**
     * Each ratio is height over width: 0.5625 is 9/16, 11f/16f is 0.6875, and 9f/9f is 1.0.
     */
    public static final float RATIO_16_9 = 0.5625f;
    public static final float RATIO_16_11 = 11f / 16f;
    public static final float RATIO_11 = 9f / 9f;
    public static final float ITEM_HORIZONTAL_RATIO = 0.6f;


    public static final int SEE_ALL_MAX = 6;

    /**
     * Used by ProximityService as the fallback value of the "proximityTrigger" preference.
     */
    public static final int DEFAULT_RSSI = -95;
    public static final float NEAR_RATIO = 0.4f;
    public static final float MENU_WITH_PERCENTAGE = 0.75f;
    public static final float MENU_WITH_PERCENTAGE_TAB_LAND = 0.45f;
    public static final float MENU_WITH_PERCENTAGE_TAB = 0.5f;
    public static final String AUTH_NAME = "oFjdEbvusEtouvbaE";
    public static final String AUTH_PWD = "o54Fsp46ngSn4r";

    public static BaseItem ReadContent(Context context, String id, String type) {
        // The cache file name is built as "ct_" + type + "_" + id; for example type "event" and id
        // "12" give "ct_event_12".
        String msg = ReadMessage(context, "ct_" + type + "_" + id);
        BaseItem result;
        // Starts as an empty object, so a missing file (msg null) or malformed JSON still yields a
        // BaseItem; this method never returns null.
        JSONObject jObj = new JSONObject();
        try {
            if (msg != null)
                jObj = new JSONObject(msg);
        } catch (JSONException e) {
            // The constructor throws before assigning, so jObj remains the empty object made
            // above.
            e.printStackTrace();
        }
        result = new BaseItem(type, jObj);
        return result;
    }

    public static String ReadMessage(Context context, String filename) {
        StringBuilder sbBuffer = new StringBuilder();
        // Reads from the app-private directory returned by getDir("JSON"), not from external
        // storage.
        File fileDir = context.getDir("JSON", Context.MODE_PRIVATE);
        BufferedReader in = null;
        String line;
        try {
            in = new BufferedReader(new FileReader(new File(fileDir, filename)));
            while ((line = in.readLine()) != null) {
                // Lines are appended with no separator, so line breaks in the file are dropped;
                // this is harmless for JSON but changes text that spans lines.
                sbBuffer.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing file, returns null rather than a partial string,
            // and ReadContent treats null as empty content.
            return null;
        }
        return sbBuffer.toString();
    }


    /**
     * Only acts when the isTablet resource is true. It adds "_L" to each non-final action string,
     * so tablets can handle their own variants of these actions. The endsWith check stops repeat
     * calls from stacking the suffix, keeping "..._L" from becoming "..._L_L".
     */
    public static void setTab(Context mContext) {
        if (mContext.getResources().getBoolean(R.bool.isTablet)) {
            if (!HOME_ACTION.endsWith("_L"))
                HOME_ACTION = HOME_ACTION + "_L";
            if (!PRIVACY_ACTION.endsWith("_L"))
                PRIVACY_ACTION = PRIVACY_ACTION + "_L";
            if (!SEARCH.endsWith("_L"))
                SEARCH = SEARCH + "_L";
            if (!SEARCH_DETAIL.endsWith("_L"))
                SEARCH_DETAIL = SEARCH_DETAIL + "_L";
            if (!MAP_ACTION.endsWith("_L"))
                MAP_ACTION = MAP_ACTION + "_L";
            if (!INDOOR_MAP_ACTION.endsWith("_L"))
                INDOOR_MAP_ACTION = INDOOR_MAP_ACTION + "_L";
            if (!FLOOR_SELECTOR_ACTION.endsWith("_L"))
                FLOOR_SELECTOR_ACTION = FLOOR_SELECTOR_ACTION + "_L";
            if (!CATEGORY_ACTION.endsWith("_L"))
                CATEGORY_ACTION = CATEGORY_ACTION + "_L";
            if (!SPEAKER_ACTION.endsWith("_L"))
                SPEAKER_ACTION = SPEAKER_ACTION + "_L";
            if (!STATION_DETAIL_ACTION.endsWith("_L"))
                STATION_DETAIL_ACTION = STATION_DETAIL_ACTION + "_L";
            if (!PROGRAM_PLAN_SUB_ACTION.endsWith("_L"))
                PROGRAM_PLAN_SUB_ACTION = PROGRAM_PLAN_SUB_ACTION + "_L";
            if (!PROGRAM_PLAN_MAIN_ACTION.endsWith("_L"))
                PROGRAM_PLAN_MAIN_ACTION = PROGRAM_PLAN_MAIN_ACTION + "_L";
            if (!SPEAKS_IN_ACTION.endsWith("_L"))
                SPEAKS_IN_ACTION = SPEAKS_IN_ACTION + "_L";
            if (!NOTIFICATION_LIST_ACTION.endsWith("_L"))
                NOTIFICATION_LIST_ACTION = NOTIFICATION_LIST_ACTION + "_L";
            if (!EXHIBITOR_ACTION.endsWith("_L"))
                EXHIBITOR_ACTION = EXHIBITOR_ACTION + "_L";
            if (!LOGIN_ACTION.endsWith("_L"))
                LOGIN_ACTION = LOGIN_ACTION + "_L";
        }
    }
}
