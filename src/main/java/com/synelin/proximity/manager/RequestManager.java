package com.synelin.proximity.manager;

import android.content.Context;

import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestGlobals;
import com.torroro.framework.network.model.RequestReturnType;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppConfig;
import com.synelin.proximity.models.config.ConfigClass;

import java.util.Map;

import org.json.JSONArray;

/**
 * Builds the requests of the app's API. Every request lives under {@link #baseUrl} (the API of
 * {@link AppConfig#API_URL}) and, for content, under the language: baseUrl + lang + "/config" ...
 * Form data goes under "data[...]" (BatchRequestWorker reads the section back from "data[section]"),
 * the notification endpoints take "token", "event_id" and "tags" (sent as tags[] with DELETE).
 * The requests are returned unstarted: the caller adds its own params and runs them.
 */
public class RequestManager {

    /** Where the API is; tests point it at a local server. */
    public static String baseUrl = AppConfig.API_URL;

    private RequestManager() {
    }

    /**
     * Every request is built here. The path is appended to baseUrl as it stands, with no leading
     * slash, so the separator between the two must come from baseUrl.
     */
    private static Request create(String path, Context context, int returnType) {
        Request request = Request.create()
                .setUrl(baseUrl + path)
                .setRequestReturnType(returnType);
        // A null context sends the request without a session. The tag lists are fetched this way.
        if (context != null)
            request.addSession(context);
        return request;
    }

    public static Request getCheckRefresh(String lang, Context context) {
        return create(lang + "/check-refresh", context, RequestReturnType.STRING);
    }

    public static Request getConfig(String lang, Context context) {
        return create(lang + "/config", context, RequestReturnType.STRING);
    }

    public static Request getMain(String lang, Context context) {
        return create(lang + "/main", context, RequestReturnType.JSON_ARRAY);
    }

    public static Request getMenu(String menuId, String lang, Context context) {
        return create(lang + "/menu/" + menuId, context, RequestReturnType.JSON_OBJECT);
    }

    public static Request getMenu(String menuId, String lang, Context context, String eventId) {
        return getMenu(menuId, lang, context)
                .addParam("data[event_id]", eventId);
    }

    public static Request getContent(String contentId, String contentType, String lang, Context context) {
        return create(lang + "/" + contentType + "/" + contentId, context, RequestReturnType.JSON_OBJECT);
    }

    public static Request getContentList(String lang, Context context) {
        return create(lang + "/content-list", context, RequestReturnType.JSON_OBJECT);
    }

    public static Request getSectionSeeAll(String sectionId, String lang, Context context) {
        return create(lang + "/section", context, RequestReturnType.JSON_OBJECT)
                .addParam("data[section]", sectionId);
    }

    public static Request getMap(String lang, Context context) {
        return create(lang + "/map", context, RequestReturnType.JSON_OBJECT);
    }

    public static Request getAudio(String lang, String number, Context context) {
        return create(lang + "/audio/" + number, context, RequestReturnType.JSON_OBJECT);
    }

    /**
     * Searches the events (eventId -1: the list of events found) or the content of one event (an object of lists).
     */
    public static Request getSearch(String lang, String search, Context context, int eventId) {
        Request request = create(lang + "/search", context,
                eventId >= 0 ? RequestReturnType.JSON_OBJECT : RequestReturnType.JSON_ARRAY)
                .addParam("data[search]", search);
        // Only a negative id leaves the event out, so 0 still counts as an event. This check has
        // to match the return type chosen above.
        if (eventId >= 0)
            request.addParam("data[event_id]", String.valueOf(eventId));
        return request;
    }

    public static Request getEvents(String lang, Context context) {
        return create(lang + "/events", context, RequestReturnType.JSON_ARRAY);
    }

    /**
     * The event with the push token, so that the answer tells which of its tags the device is subscribed to.
     */
    public static Request getEvent(String lang, int eventId, String token, Context context) {
        return create(lang + "/events/" + eventId, context, RequestReturnType.JSON_OBJECT)
                .addParam("data[token]", token);
    }

    /**
     * All tags, or those of one event (eventId -1: all).
     */
    public static Request getAllTags(String lang, int eventId) {
        // No context, so the tags are fetched without a session.
        Request request = create(lang + "/tags", null, RequestReturnType.JSON_OBJECT);
        if (eventId >= 0)
            request.addParam("data[event_id]", String.valueOf(eventId));
        return request;
    }

    public static Request getAllEventTags(String lang) {
        return create(lang + "/event-tags", null, RequestReturnType.JSON_OBJECT);
    }

    public static Request sendPushToken(String lang, String token, boolean enabled, Context context) {
        // The flag goes as "1" or "0", and the platform is always "android".
        return create(lang + "/push-token", context, RequestReturnType.STRING)
                .addParam("data[token]", token)
                .addParam("data[enabled]", enabled ? "1" : "0")
                .addParam("data[platform]", "android");
    }

    public static Request subscribeEventForNotification(int eventId, String lang, String token, Context context) {
        return create(lang + "/notifications/events", context, RequestReturnType.JSON_OBJECT)
                .setRequestMethod(RequestGlobals.POST)
                .addParam("event_id", eventId)
                .addParam("token", token);
    }

    public static Request unsubscribeEventForNotification(int eventId, String lang, String token, Context context) {
        // This keeps the subscribe URL and params and only swaps the method. The swap has to come
        // after the call, because subscribe sets POST.
        return subscribeEventForNotification(eventId, lang, token, context)
                .setRequestMethod(RequestGlobals.DELETE);
    }

    public static Request subscribeTagsForNotification(String lang, String token, JSONArray tags, Context context) {
        return create(lang + "/notifications/tags", context, RequestReturnType.STRING)
                .setRequestMethod(RequestGlobals.POST)
                .addParam("token", token)
                .addJsonArrayParam("tags", tags);
    }

    public static Request unsubscribeTagsForNotification(String lang, String token, JSONArray tags, Context context) {
        // Same as for events: the subscribe request with POST replaced by DELETE.
        return subscribeTagsForNotification(lang, token, tags, context)
                .setRequestMethod(RequestGlobals.DELETE);
    }

    public static Request PostEvent(String event, Context context, Map<String, String> params) {
        // By default the selected event goes with the log.
        return PostEvent(event, context, params, true);
    }

    /**
     * Logs a user action (appLaunch, menuClick, favourite, download, search, tag, navigationStart ...).
     * With withEventId the selected event goes with it (unless the params name one).
     *
     * @return the request to run, or null when nothing is to be sent: in offline mode, or when the
     * config's allowed_events doesn't allow this event
     */
    public static Request PostEvent(String event, Context context, Map<String, String> params, boolean withEventId) {
        // The application may not exist yet. The offline check is then skipped and the config is
        // read through the given context.
        AppApplication app = AppApplication.app;
        if (app != null && app.isOfflineMode())
            return null;

        ConfigClass config = ConfigManager.getInstance().getConfig(app != null ? app : context);
        // Without a config or an allowed_events list, every event is logged.
        if (config != null && config.allowed_events != null && !config.allowed_events.isAllowed(event))
            return null;

        // the event goes in the data too, so that the request is a POST even without params
        Request request = create("log/" + event, context, RequestReturnType.STRING)
                .setRequestMethod(RequestGlobals.POST)
                .addParam("data[event]", event);
        // Each key is wrapped: {"query": "x"} is sent as data[query]=x.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet())
                request.addParam("data[" + param.getKey() + "]", param.getValue());
        }
        // A negative selectedEventId means no event is selected. A caller's own "event_id" wins,
        // so {"event_id": "7"} sends only data[event_id]=7 and never a second value.
        if (withEventId && app != null && app.selectedEventId >= 0
                && (params == null || !params.containsKey("event_id"))) {
            request.addParam("data[event_id]", String.valueOf(app.selectedEventId));
        }
        return request;
    }
}
