package com.synelin.proximity.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.info.InfoFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.myevents.OrderedEventsFragmentTest;
import com.synelin.proximity.privacy.PrivacyActivity;
import com.torroro.framework.util.Prefs;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pages of the events screen's drawer: the app's own entries and those of the selected event. */
@RunWith(RobolectricTestRunner.class)
public class EventDrawerPagesTest {
    @Rule
    public ApiServer api = new ApiServer();

    @Before
    public void setUp() {
        RequestManager.baseUrl = api.server.url("/event-pages/").toString();
        ConfigManager.getInstance().setConfig(AppApplication.app, "{}");
        // Confirmed here so that starting EventsActivity does not open the privacy page; the
        // privacy test sets it back to false.
        Prefs.getInstance(AppApplication.app).setBoolean("privacy_confirmed", true);
    }

    /**
     * Built without an intent and taken through setup() to resumed.
     */
    private static EventsActivity start() {
        return Robolectric.buildActivity(EventsActivity.class).setup().get();
    }

    private static View page(EventsActivity activity) {
        // Whatever fragment sits in mainContent is the page; callers read it again after each tap
        // because a tap can put another fragment there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The event selected with its drawer entry of the type open (as a notification opens it). */
    private EventsActivity openEventEntry(String type) throws Exception {
        JSONArray submenu = new JSONArray();
        // One submenu entry for each type that callers ask selectEvent to open.
        for (String entry : new String[]{"topics", "bus_plan", "rate_event"})
            submenu.put(new JSONObject().put("menu_id", "drawer-" + entry).put("type", entry).put("title", entry));
        BaseItem event = new BaseItem("events", new JSONObject().put("id", 1701).put("title", "Forum Süd").put("submenu", submenu)
                .put("rating_url", api.server.url("/event-pages/rate/1701").toString())
                .put("bus_plan", new JSONArray().put(api.server.url("/event-pages/busplan.pdf").toString())));
        EventsActivity activity = start();
        activity.selectEvent(event, type);
        // Runs the posted main-looper tasks so the chosen page's fragment is in place before the
        // activity is returned.
        EventMenuFixture.idle();
        return activity;
    }

    /** The next request the app sent to the path (main looper idled meanwhile), at most 5 s. */
    private RecordedRequest sent(String path) throws Exception {
        // 100 rounds of a 50 ms takeRequest make the 5 s limit; requests for other paths are taken
        // and dropped along the way.
        for (int i = 0; i < 100; i++) {
            EventMenuFixture.idle();
            RecordedRequest request = api.server.takeRequest(50, TimeUnit.MILLISECONDS);
            if (request != null && request.getPath().startsWith(path))
                return request;
        }
        throw new AssertionError("not sent: " + path);
    }

    @Test
    public void aboutAndImpressumShowTheirMenuPages() throws Exception {
        EventsActivity activity = start();
        EventMenuFixture.tapDrawer(activity, "event_selector_about_us");
        View about = page(activity);
        // Polling for a non-empty title waits for the page's response instead of a fixed delay.
        EventMenuFixture.waitUntil(() -> text(about, R.id.title).length() > 0);
        assertEquals("Über das Forum", text(about, R.id.title));
        assertEquals("Wir zeigen Technik.", text(about, R.id.description));

        EventMenuFixture.tapDrawer(activity, "event_selector_impressium");
        View impressum = page(activity);
        EventMenuFixture.waitUntil(() -> text(impressum, R.id.title).length() > 0);
        assertEquals("Impressum", text(impressum, R.id.title));
        // The image row is expected hidden for the impressum's response.
        assertEquals(View.GONE, impressum.findViewById(R.id.imageLL).getVisibility());
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorWithReload() throws Exception {
        // Under the /gone/ base the page's load fails and its error view appears.
        RequestManager.baseUrl = api.server.url("/event-pages/gone/").toString();
        EventsActivity activity = start();
        EventMenuFixture.tapDrawer(activity, "event_selector_about_us");
        View about = page(activity);
        EventMenuFixture.waitUntil(() -> about.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, about.findViewById(R.id.tvReload).getVisibility());

        // The base is restored before the reload tap, so the retry built on the current base
        // reaches the files that exist.
        RequestManager.baseUrl = api.server.url("/event-pages/").toString();
        about.findViewById(R.id.tvReload).performClick();
        EventMenuFixture.waitUntil(() -> text(about, R.id.title).equals("Über das Forum"));
        assertEquals(View.GONE, about.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void theFirstStartShowsThePrivacyPageUntilConfirmed() throws Exception {
        // Overrides the value set in setUp to simulate a first start.
        Prefs.getInstance(AppApplication.app).setBoolean("privacy_confirmed", false);
        Intent next = shadowOf(start()).getNextStartedActivity();
        assertEquals(AppGlobals.PRIVACY_ACTION, next.getAction());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        EventMenuFixture.waitUntil(() -> text(privacy.getWindow().getDecorView(), R.id.description).length() > 0);
        assertEquals("Wir speichern nur das Nötige.", text(privacy.getWindow().getDecorView(), R.id.description));
        // The flag and finishing are checked right after the click without idling the looper, so
        // both must happen within the click.
        privacy.findViewById(R.id.confirm).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(Prefs.getInstance(AppApplication.app).getBoolean("privacy_confirmed", false));
    }

    @Test
    public void rateLoadsTheEventsRatingPage() throws Exception {
        // The shadow records the last URL the WebView loaded, which must be the event's rating_url
        // unchanged.
        WebView web = page(openEventEntry("rate_event")).findViewById(R.id.webView);
        assertEquals(api.server.url("/event-pages/rate/1701").toString(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void keyTopicsListTheTopicsWhoseButtonsOpenDetailsAndTalks() throws Exception {
        View topics = page(openEventEntry("topics"));
        RecyclerView list = topics.findViewById(R.id.recyclerView);
        // Waits for exactly the two topics before laying out.
        EventMenuFixture.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list at 480 × 2000 makes the RecyclerView create its rows,
        // so getChildAt can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Index 1 is the second topic row.
        View row = list.getChildAt(1);
        assertEquals("Robotik", text(row, R.id.title));

        row.findViewById(R.id.detail).performClick();
        Intent details = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals(AppGlobals.CATEGORY_ACTION, details.getAction());
        // The detail button opens the topic's content page: contentId is the topic id as a string,
        // and contentType is topics.
        assertEquals("1712", details.getStringExtra("contentId"));
        assertEquals("topics", details.getStringExtra("contentType"));
        // The talks button starts another activity for the same topic, marked with from set to
        // lectures.
        row.findViewById(R.id.talks).performClick();
        Intent talks = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals("1712", talks.getStringExtra("contentId"));
        assertEquals("lectures", talks.getStringExtra("from"));
    }

    @Test
    public void theBusPlanIsDownloadedAndOpened() throws Exception {
        final Dispatcher files = api.server.getDispatcher();
        api.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The body holds two objects of /Type /Page, which is where the expected page
                // count of 2 comes from.
                return request.getPath().endsWith(".pdf") ? new MockResponse().setBody("%PDF-1.4\n"
                        + "1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n%%EOF\n") : files.dispatch(request);
            }
        });
        PDFView pdf = page(openEventEntry("bus_plan")).findViewById(R.id.pdfView);
        EventMenuFixture.waitUntil(() -> pdf.getPageCount() > 0);
        assertEquals(2, pdf.getPageCount());
        // The download is kept in the cache directory under busplan.pdf, the last segment of the
        // bus plan URL.
        assertTrue(new File(AppApplication.app.getCacheDir(), "busplan.pdf").exists());
    }

    @Test
    public void theNotificationSwitchSendsThePushTokenWithTheChoice() throws Exception {
        EventsActivity activity = start();
        EventMenuFixture.tapDrawer(activity, "event_selector_notifications");
        View settings = page(activity);
        Switch on = settings.findViewById(R.id.settingsSwitch);
        // The switch starts on, so the first click turns notifications off.
        assertTrue(on.isChecked());

        on.performClick();
        assertEquals("Keine Benachrichtigungen erhalten", text(settings, R.id.settingsSubTitle));
        // The body is parsed as JSON whose keys are the literal strings data[enabled] and
        // data[token].
        JSONObject off = new JSONObject(sent("/event-pages/de/push-token").getBody().readUtf8());
        assertEquals("0", off.getString("data[enabled]"));
        // The token must be present and non-empty.
        assertTrue(off.getString("data[token]").length() > 0);
        on.performClick();
        // Switching back on sends a second request with data[enabled] set to 1; sent() skips any
        // requests to other paths in between.
        assertEquals("1", new JSONObject(sent("/event-pages/de/push-token").getBody().readUtf8()).getString("data[enabled]"));
    }

    @Test
    public void theInfoPagesBellSubscribesTheEventsTagsThenUnsubscribes() throws Exception {
        EventsActivity activity = start();
        // Selected without an entry type; the wait below checks that the page shown is the
        // InfoFragment with its title loaded.
        activity.selectEvent(new BaseItem("events", new JSONObject().put("id", 1701).put("title", "Forum Süd")
                .put("submenu", OrderedEventsFragmentTest.infoMenu())));
        EventMenuFixture.waitUntil(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
            return shown instanceof InfoFragment && shown.getView() != null && text(shown.getView(), R.id.tvTitle).length() > 0;
        });
        View info = page(activity);
        // Before any tap, the bell's label says notifications are off.
        assertEquals("Keine Benachrichtigungen erhalten", text(info, R.id.tvNotification));

        info.findViewById(R.id.clNotification).performClick();
        // Subscribing sends a POST whose JSON body lists the event's tags in order.
        RecordedRequest subscribe = sent("/event-pages/de/notifications/tags");
        assertEquals("POST", subscribe.getMethod());
        assertEquals("[\"Kunst\",\"Technik\"]", new JSONObject(subscribe.getBody().readUtf8()).getJSONArray("tags").toString());
        // The label is polled because it changes only after the main looper has processed the
        // answer.
        EventMenuFixture.waitUntil(() -> text(info, R.id.tvNotification).equals("Benachrichtigungen erhalten"));

        info.findViewById(R.id.clNotification).performClick();
        // Unsubscribing sends a DELETE whose form-style body repeats tags[] once per tag.
        RecordedRequest unsubscribe = sent("/event-pages/de/notifications/tags");
        assertEquals("DELETE", unsubscribe.getMethod());
        assertTrue(unsubscribe.getBody().readUtf8().contains("&tags[]=Kunst&tags[]=Technik"));
        EventMenuFixture.waitUntil(() -> text(info, R.id.tvNotification).equals("Keine Benachrichtigungen erhalten"));
    }
}
