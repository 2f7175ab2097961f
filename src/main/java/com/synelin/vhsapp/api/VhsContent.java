/*
 * Fetches VHS film theatre and planetarium shows, today's events and the year's events, and
 * reports each outcome through IContentLoaderCallback. Shows and their descriptions come in one
 * batch and are joined by description id. Today's events go through the Retrofit client, the
 * year's events through a plain request parsed with Gson. VhsContentAdapter then holds the loaded
 * objects and turns them into BaseItem lists for all content, one day or one month. VhsContent
 * itself keeps no state; every call starts new requests.
 */
package com.synelin.vhsapp.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torroro.framework.network.BatchRequest;
import com.torroro.framework.network.BatchRequestCallback;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestResult;
import com.torroro.framework.network.model.RequestReturnType;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.models.BaseItem;
import com.synelin.vhsapp.api.model.Event;
import com.synelin.vhsapp.api.model.Show;
import com.synelin.vhsapp.api.model.ShowData;
import com.synelin.vhsapp.api.model.ShowData2;
import com.synelin.vhsapp.api.model.ShowDescription;
import com.synelin.vhsapp.api.model.TodayEventHolderType;
import com.synelin.vhsapp.api.model.VhsItem;
import com.synelin.vhsapp.util.Helper;

import java.net.URL;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the VHS content (film theatre and planetarium shows, today's and the year's events) from the
 * VHS public API. Its root per language is the config's vhsTodayEventURL ("public_api" read as "public-api")
 * + lang + "/", which lists today's events; under it: filmtheatre/shows, filmtheatre/descriptions,
 * planetarium/shows, planetarium/descriptions and events (JSON arrays of Show, ShowDescription, Event).
 */
public class VhsContent {

    /**
     * Path segments under the language root; both venues use the same shows and descriptions
     * endpoints.
     */
    private static final String FILMTHEATRE = "filmtheatre";
    private static final String PLANETARIUM = "planetarium";

    /**
     * Failures arrive either as the thrown exception or as an Exception carrying a failed
     * request's text.
     */
    public interface IContentLoaderCallback<T> {
        void onContentLoaded(T data);

        void onContentLoadFailed(Throwable ex);
    }

    public static VhsContent create() {
        return new VhsContent();
    }

    /**
     * Example: a configured "base/public_api/" with lang "de" gives "base/public-api/de/"; the
     * trailing slash lets venue names and "events" be appended directly.
     */
    private static String getApiUrl(String lang) {
        return AppApplication.app.getConfig().vhsTodayEventURL.replace("public_api", "public-api") + lang + "/";
    }

    /**
     * A new Gson per call; only ShowDescription.FilmType gets the custom deserializer, everything
     * else is read by reflection.
     */
    private static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(ShowDescription.FilmType.class, ShowDescription.FilmTypeDeserializer)
                .create();
    }

    /**
     * The names of 12 months from currentMonth (1: January) on, in the default locale.
     */
    public static List<String> getMonths(int currentMonth) {
        String[] names = new DateFormatSymbols(Locale.getDefault()).getMonths();
        List<String> months = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Wraps around the year: currentMonth 11 gives November, December, January, …,
            // October. currentMonth must be 1 to 12, since 0 would give index -1; the modulo also
            // skips the 13th, empty name that getMonths returns.
            months.add(names[(currentMonth - 1 + i) % 12]);
        }
        return months;
    }

    public void getFilmTheathreShows(Context ctx, IContentLoaderCallback<Map<Integer, ShowData2>> callback) {
        getShows(ctx, FILMTHEATRE, callback);
    }

    public void getPlanetariumShows(Context ctx, IContentLoaderCallback<Map<Integer, ShowData2>> callback) {
        getShows(ctx, PLANETARIUM, callback);
    }

    /**
     * The shows (by show nid) with their descriptions; shows without a description are left out.
     */
    private void getShows(Context ctx, String venue, final IContentLoaderCallback<Map<Integer, ShowData2>> callback) {
        try {
            // The language comes from the application here, unlike getTodayEvents, which takes it
            // as a parameter.
            String url = getApiUrl(AppApplication.app.getCurrentLanguage()) + venue;
            // The callback reads results by index, so the order of addRequest matters: 0 is shows,
            // 1 is descriptions.
            BatchRequest.create()
                    .addRequest(Request.create().setUrl(url + "/shows").setRequestReturnType(RequestReturnType.STRING).getBuilder())
                    .addRequest(Request.create().setUrl(url + "/descriptions").setRequestReturnType(RequestReturnType.STRING).getBuilder())
                    .run(ctx, new BatchRequestCallback() {
                        @Override
                        public void onSuccess(List<RequestResult> results) {
                            // LinkedHashMap keeps the shows in response order.
                            Map<Integer, ShowData2> data = new LinkedHashMap<>();
                            try {
                                Gson gson = getGson();
                                // A result that is not a RequestSuccessResult, or malformed JSON,
                                // throws here and is reported as a failure.
                                List<Show> shows = gson.fromJson(((RequestSuccessResult) results.get(0)).getStringData(),
                                        new TypeToken<List<Show>>() {}.getType());
                                List<ShowDescription> descriptions = gson.fromJson(((RequestSuccessResult) results.get(1)).getStringData(),
                                        new TypeToken<List<ShowDescription>>() {}.getType());

                                Map<Integer, ShowDescription> byId = new LinkedHashMap<>();
                                if (descriptions != null) {
                                    for (ShowDescription description : descriptions) {
                                        // Null entries and entries without nid are skipped; a
                                        // repeated nid keeps the last description.
                                        if (description != null && description.nid != null)
                                            byId.put(description.nid, description);
                                    }
                                }
                                if (shows != null) {
                                    for (Show show : shows) {
                                        // Example: shows {nid 5, descriptionId 9} and {nid 6,
                                        // descriptionId 3} with only description 9 loaded give a
                                        // map holding just 5. A repeated show nid keeps the later
                                        // show.
                                        if (show != null && show.nid != null && byId.containsKey(show.descriptionId))
                                            data.put(show.nid, new ShowData2(show, byId.get(show.descriptionId)));
                                    }
                                }
                            } catch (Exception e) {
                                callback.onContentLoadFailed(e);
                                return;
                            }
                            // Called outside the try, so an exception thrown by the caller's
                            // onContentLoaded is not also reported as a load failure.
                            callback.onContentLoaded(data);
                        }

                        @Override
                        public void onFail(List<RequestResult> results) {
                            // Reports only the first RequestFailResult found, through the
                            // single-result onFail below.
                            for (RequestResult result : results) {
                                if (result instanceof RequestFailResult) {
                                    onFail((RequestFailResult) result);
                                    return;
                                }
                            }
                        }

                        @Override
                        public void onFail(RequestFailResult result) {
                            callback.onContentLoadFailed(new Exception(result.toString()));
                        }
                    });
        } catch (Exception e) {
            // Errors while building the URL or starting the batch are reported like request
            // failures.
            callback.onContentLoadFailed(e);
        }
    }

    /**
     * Today's events, from the same place as VhsCustomContent's today-in-museum page.
     */
    public void getTodayEvents(Context ctx, final IContentLoaderCallback<List<TodayEventHolderType.TodayEventType>> callback, String lang) {
        try {
            String url = getApiUrl(lang);
            // Parsing the root throws MalformedURLException for a bad address, caught below; its
            // path and query are what requestTodayEvents is given.
            URL testURL = new URL(url);
            SynelinVhsApi synelinVhsApi = new SynelinVhsApi(ctx, url);
            synelinVhsApi.requestTodayEvents(testURL.getPath() + (testURL.getQuery() != null && testURL.getQuery().length() > 0 ? "" + testURL.getQuery() : ""), new Callback<TodayEventHolderType>() {
                @Override
                public void onResponse(Call<TodayEventHolderType> call, Response<TodayEventHolderType> response) {
                    if (!response.isSuccessful()) {
                        // A non-2xx response becomes a failure with its status code, e.g. "HTTP
                        // 404".
                        callback.onContentLoadFailed(new Exception("HTTP " + response.code()));
                        return;
                    }
                    TodayEventHolderType body = response.body();
                    List<TodayEventHolderType.TodayEventType> events = new ArrayList<>();
                    // A missing body, objects or events list gives an empty list, never null.
                    if (body != null && body.objects != null && body.objects.events != null)
                        events.addAll(body.objects.events);
                    callback.onContentLoaded(events);
                }

                @Override
                public void onFailure(Call<TodayEventHolderType> call, Throwable t) {
                    // Network and response parsing errors from Retrofit.
                    callback.onContentLoadFailed(t);
                }
            });
        } catch (Exception e) {
            callback.onContentLoadFailed(e);
        }
    }

    public void getYearlyEvents(Context ctx, final IContentLoaderCallback<List<Event>> callback) {
        try {
            Request.create()
                    .setUrl(getApiUrl(AppApplication.app.getCurrentLanguage()) + "events")
                    .setRequestReturnType(RequestReturnType.STRING)
                    .run(ctx, new RequestCallback() {
                        @Override
                        public void onSuccess(RequestSuccessResult result) {
                            List<Event> events;
                            try {
                                // Gson returns null for an empty or "null" body; that case becomes
                                // an empty list below.
                                events = getGson().fromJson(result.getStringData(), new TypeToken<List<Event>>() {}.getType());
                            } catch (Exception e) {
                                callback.onContentLoadFailed(e);
                                return;
                            }
                            callback.onContentLoaded(events != null ? events : new ArrayList<Event>());
                        }

                        @Override
                        public void onFail(RequestFailResult result) {
                            callback.onContentLoadFailed(new Exception(result.toString()));
                        }
                    });
        } catch (Exception e) {
            callback.onContentLoadFailed(e);
        }
    }

    /**
     * The loaded content as the list fragments show it: all items, those of a day, those of a month.
     * Shows of one film are one item; on a day its times are that item's time, comma separated (its tags).
     */
    public static class VhsContentAdapter {
        /**
         * Mixed sources: one ShowData per film, or TodayEventType or Event objects; every method
         * dispatches on their type with instanceof.
         */
        private final List<Object> sources = new ArrayList<>();
        private final String lang;
        /**
         * Only passed to film items; null for event adapters.
         */
        private final String vhsType;

        private VhsContentAdapter(String lang, String vhsType) {
            this.lang = lang;
            this.vhsType = vhsType;
        }

        public static VhsContentAdapter createForFilmtheatre(Map<Integer, ShowData2> data, String lang) {
            return createForShows(data, lang, VhsItem.VHS_TYPE_FILMTHEATRE);
        }

        public static VhsContentAdapter createForPlanetarium(Map<Integer, ShowData2> data, String lang) {
            return createForShows(data, lang, VhsItem.VHS_TYPE_PLANETARIUM);
        }

        private static VhsContentAdapter createForShows(Map<Integer, ShowData2> data, String lang, String vhsType) {
            VhsContentAdapter adapter = new VhsContentAdapter(lang, vhsType);
            // the shows of one description (film) together, in time order
            Map<Integer, ShowData> films = new LinkedHashMap<>();
            if (data != null) {
                for (ShowData2 showData2 : data.values()) {
                    // Incomplete entries are skipped, so every film has at least one show.
                    if (showData2 == null || showData2.show == null || showData2.description == null)
                        continue;
                    ShowData film = films.get(showData2.description.nid);
                    if (film == null) {
                        film = new ShowData();
                        film.description = showData2.description;
                        films.put(showData2.description.nid, film);
                    }
                    film.showInstances.add(showData2.show);
                }
            }
            for (ShowData film : films.values()) {
                // Sorted once here, so showInstances stays in time order.
                sortByTime(film.showInstances);
                adapter.sources.add(film);
            }
            return adapter;
        }

        public static VhsContentAdapter createForTodayEvents(List<TodayEventHolderType.TodayEventType> data, String lang) {
            VhsContentAdapter adapter = new VhsContentAdapter(lang, null);
            // A null list gives an empty adapter.
            if (data != null)
                adapter.sources.addAll(data);
            return adapter;
        }

        public static VhsContentAdapter createForYearlyEvents(List<Event> data, String lang) {
            VhsContentAdapter adapter = new VhsContentAdapter(lang, null);
            if (data != null)
                adapter.sources.addAll(data);
            return adapter;
        }

        /**
         * Every film or event once.
         */
        public List<BaseItem> getDistinct() {
            List<BaseItem> items = new ArrayList<>();
            for (Object source : sources) {
                // No date, so film items carry no time.
                addItem(items, toItem(source, null));
            }
            return items;
        }

        /**
         * The films and events on the day (yyyy-MM-dd, see Helper.fmtDate).
         */
        public List<BaseItem> getForDate(String date) {
            List<BaseItem> items = new ArrayList<>();
            for (Object source : sources) {
                // Items of that day; film items list that day's times.
                if (isWithinDate(source, date))
                    addItem(items, toItem(source, date));
            }
            return items;
        }

        /**
         * The films and events on any day of the month (1: January).
         */
        public List<BaseItem> getForMonth(Integer year, Integer month) {
            List<BaseItem> items = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the time fields, so each formatted day depends only on year, month
            // and day; month is 1-based and Calendar's is 0-based.
            calendar.clear();
            calendar.set(year, month - 1, 1);
            // Example: month 2 of a leap year gives 29 days.
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (Object source : sources) {
                for (int day = 1; day <= days; day++) {
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    if (isWithinDate(source, Helper.fmtDate.format(calendar.getTime()))) {
                        addItem(items, toItem(source, null));
                        // Stops at the first matching day, so each source appears at most once per
                        // month.
                        break;
                    }
                }
            }
            return items;
        }

        private static void addItem(List<BaseItem> items, BaseItem item) {
            if (item != null)
                items.add(item);
        }

        private boolean isWithinDate(Object source, String date) {
            if (source instanceof ShowData)
                return ((ShowData) source).hasShowsForDate(date);
            if (source instanceof TodayEventHolderType.TodayEventType)
                return ((TodayEventHolderType.TodayEventType) source).isWithinDate(date);
            if (source instanceof Event)
                return ((Event) source).isWithinDate(date);
            // Any other source type matches no day.
            return false;
        }

        /**
         * The item of a film or event; a film's on the day (date not null) has that day's times.
         */
        private VhsItem toItem(Object source, String date) {
            if (source instanceof ShowData) {
                ShowData film = (ShowData) source;
                // With a date, only that day's shows; an empty list gives no item, which addItem
                // drops.
                List<Show> shows = date != null ? film.getShowsForDate(date) : film.showInstances;
                if (shows.isEmpty())
                    return null;
                // Sorted in place so the earliest show becomes the base of the item.
                sortByTime(shows);
                VhsItem item = new ShowData2(shows.get(0), film.description).toBaseItem(lang, vhsType);
                if (date == null) {
                    // Without a day, a single show's time would be misleading, so it is cleared.
                    item.time = null;
                } else {
                    StringBuilder times = new StringBuilder();
                    for (Show show : shows) {
                        String[] split = show.date != null && show.date.date != null ? show.date.date.split(" ") : new String[0];
                        // Only date strings of exactly two space-separated parts count. Example:
                        // shows ending in " 14:00" and " 18:30" give "14:00,18:30"; when none
                        // qualifies the time is null.
                        if (split.length == 2) {
                            if (times.length() > 0)
                                times.append(",");
                            times.append(split[1]);
                        }
                    }
                    item.time = times.length() > 0 ? times.toString() : null;
                }
                return item;
            }
            if (source instanceof TodayEventHolderType.TodayEventType)
                return ((TodayEventHolderType.TodayEventType) source).toBaseItem(lang);
            if (source instanceof Event)
                return ((Event) source).toBaseItem(lang);
            // Unknown types give null, dropped by addItem.
            return null;
        }

        private static void sortByTime(List<Show> shows) {
            Collections.sort(shows, new Comparator<Show>() {
                @Override
                public int compare(Show o1, Show o2) {
                    // Shows without a date count as 0 and sort first.
                    long t1 = o1.date != null ? o1.getTimestamp() : 0;
                    long t2 = o2.date != null ? o2.getTimestamp() : 0;
                    // Compared rather than subtracted, so large timestamps cannot overflow.
                    // Collections.sort is stable, so equal times keep their order.
                    return t1 < t2 ? -1 : (t1 > t2 ? 1 : 0);
                }
            });
        }
    }
}
