/*
 * Covers share links in both directions. Share.Builder builds a link that is sent through a
 * chooser. When the link comes back, the manifest resolves it to ShareHandlerActivity, which after
 * 500 ms of main-looper time hands the parsed Share to SplashActivity, or to EventsActivity when
 * an app screen is already running. Links have the form
 * events/<id>/stations/<id>/programs/<id>/<language>. ShareHandler maps a parsed Share to the
 * detail screen of its most specific item.
 */
package com.synelin.proximity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.favorite.FavoriteActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.splash.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedProgramLinkOpensTheAppWithTheProgram() {
        // what the program detail's share button does
        new Share.Builder().eventId(7L).programId(42L).build().share(app);
        // share starts ACTION_CHOOSER, with the send intent inside it as EXTRA_INTENT and the link
        // as that intent's EXTRA_TEXT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // Event 7 and program 42 become path segments, with the language "de" last.
        assertEquals("https://share.exhibit-guide.example/events/7/programs/42/de", link);

        // the link, opened on a phone, reaches ShareHandlerActivity through the manifest
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The package manager answers which activity handles VIEW for this URL.
        assertEquals(ShareHandlerActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(ShareHandlerActivity.class, view).setup();

        // no running screen answers: after 500 ms the splash starts with the parsed share
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The parsed link reaches the splash as the serializable "share_object" extra.
        Share share = (Share) splash.getSerializableExtra("share_object");
        assertEquals(Long.valueOf(7), share.getEventId());
        assertEquals(Long.valueOf(42), share.getProgramId());
    }

    @Test
    public void handlerOpensTheScreenOfTheSharedItem() {
        ShareHandler handler = new ShareHandler();
        // The host "h" differs from the shared link's host, and the link still parses to station
        // 5.
        handler.startActivity(app, Share.Companion.get(Uri.parse("https://h/events/7/stations/5/de")));
        Intent station = shadowOf(app).getNextStartedActivity();
        assertEquals(AppGlobals.STATION_DETAIL_ACTION, station.getAction());
        // The station id goes into contentId as the string "5".
        assertEquals("5", station.getStringExtra("contentId"));

        // a program wins over the station; a link without item opens nothing
        handler.startActivity(app, Share.Companion.get(Uri.parse("https://h/events/7/stations/5/programs/9/de")));
        Intent program = shadowOf(app).getNextStartedActivity();
        assertEquals(AppGlobals.PROGRAM_PLAN_SUB_ACTION, program.getAction());
        assertEquals("9", program.getStringExtra("contentId"));
        // A link with only an event has no item to open, so nothing is started.
        handler.startActivity(app, Share.Companion.get(Uri.parse("https://h/events/7/de")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void runningAppTakesTheLinkInsteadOfTheSplash() {
        // A selected exhibition event and a started FavoriteActivity give the app a running
        // screen.
        AppApplication.app.selectedEvent = new BaseItem();
        AppApplication.app.selectedEvent.event_type = "exhibition";
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(app, "{}");
        Robolectric.buildActivity(FavoriteActivity.class).setup();
        // Drops the intents FavoriteActivity's setup started, so only the handler's intents remain
        // to be read.
        shadowOf(app).clearNextStartedActivities();

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.exhibit-guide.example/events/7/stations/5/de"));
        Robolectric.buildActivity(ShareHandlerActivity.class, view).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent events = shadowOf(app).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), events.getComponent().getClassName());
        assertEquals(Long.valueOf(5), ((Share) events.getSerializableExtra("share_object")).getStationId());
        // Only EventsActivity is started; the splash is not.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
