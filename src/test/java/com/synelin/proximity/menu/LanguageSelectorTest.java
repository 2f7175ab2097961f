/*
 * Runs the app from the splash to the events home, then taps the drawer's language row. It checks
 * that the restarted app shows menu titles in the chosen language and requests its data under that
 * language. Each splash run is stepped on the main looper until it starts the home activity, and
 * the home is then built from that intent. Requests that reach the api rule's server are read in
 * order and compared with the six start-up paths for that language.
 */
package com.synelin.proximity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.splash.SplashActivity;
import com.torroro.framework.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectorTest {

    @Rule
    public ApiServer api = new ApiServer();

    private final AppApplication app = AppApplication.app;
    /**
     * Number of server requests already taken; paths() resumes from here, so each call sees only
     * the requests made since the previous call.
     */
    private int asked = 0;

    /** Runs the splash of the intent up to the home it opens and returns that home (EventsActivity). */
    private EventsActivity throughTheSplash(Intent start) throws InterruptedException {
        // Polls for up to ten seconds, idling the main looper every 20 ms; peek leaves the intent
        // in place for getNextStartedActivity below to take.
        Robolectric.buildActivity(SplashActivity.class, start).setup();
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(app).peekNextStartedActivity() == null) {
            assertTrue("no home within 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return Robolectric.buildActivity(EventsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Taps DE or EN (R.id.tvDe / tvEn) in the drawer's language row and returns the restart's intent. */
    private Intent tap(EventsActivity home, int language) {
        ListView list = home.menuView.findViewById(R.id.listView);
        // The language row is the drawer list's last item. Its view is made fresh from the adapter
        // and the language's view inside it is clicked, which starts the restart intent returned
        // here.
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(language).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The paths asked for since the last call; the push token sent beside the start left out. */
    private List<String> paths() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        // takeRequest returns requests in arrival order; the query string is cut off, so only
        // paths are compared.
        for (; asked < api.server.getRequestCount(); asked++)
            paths.add(api.server.takeRequest().getPath().split("\\?")[0]);
        paths.removeIf(path -> path.endsWith("/push-token"));
        return paths;
    }

    /**
     * The six start-up requests in their expected order: refresh check, config, launch log
     * (without a language), institute 0's map info and map, then events.
     */
    private static List<String> start(String lang) {
        return Arrays.asList("/language-selector/" + lang + "/check-refresh", "/language-selector/" + lang + "/config", "/language-selector/log/appLaunch",
                "/language-selector/" + lang + "/institutes/0/mapinfo", "/language-selector/" + lang + "/institutes/0/map", "/language-selector/" + lang + "/events");
    }

    @Test
    public void englishChosenInTheDrawerRestartsInEnglishAndGermanBringsGermanBack() throws Exception {
        RequestManager.baseUrl = api.server.url("/language-selector/").toString();
        // The privacy flag and the storage permission are set once, before the first splash, and
        // stay in place for both restarts.
        Prefs.getInstance(app).setBoolean("privacy_confirmed", true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventsActivity home = throughTheSplash(new Intent(app, SplashActivity.class));
        assertEquals("Meine Veranstaltungen", home.menuView.findItemById("my_events").getTitle(home));
        assertEquals(start("de"), paths());

        // The restart intent from the tap goes straight into the next splash run.
        home = throughTheSplash(tap(home, R.id.tvEn));
        assertEquals("My events", home.menuView.findItemById("my_events").getTitle(home));
        assertEquals(start("en"), paths());

        home = throughTheSplash(tap(home, R.id.tvDe));
        assertEquals("Meine Veranstaltungen", home.menuView.findItemById("my_events").getTitle(home));
        assertEquals(start("de"), paths());
    }
}
