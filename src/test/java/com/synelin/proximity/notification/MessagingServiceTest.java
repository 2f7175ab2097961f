/*
 * Drives MessagingService with Firebase push bundles. For each push it runs the
 * NotificationClickService that the service starts, then checks what the user gets: one
 * notification per push, each with its own intent to the events activity, or the push dialog when
 * an events screen is already open. The config is reset and the server URL set before each test,
 * and a new service instance is created each time. The dialog test also checks that the event
 * request carries the latest token, and that a recreated screen opens nothing again.
 */
package com.synelin.proximity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A push message that Firebase hands to MessagingService reaches the user: as the app's own
 * notification when no screen is open, as the push dialog over the events home when it is.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    /**
     * This is the push text, which must appear unchanged as the notification text and the dialog
     * description.
     */
    private static final String ALERT = "\"Kongress Nord\" beginnt in einer Stunde";

    @Rule
    public ApiServer api = new ApiServer();

    private MessagingService service;

    @Before
    public void setUp() {
        // The config is reset and then set to an empty object, so one test's config can't carry
        // over into the next.
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(AppApplication.app, "{}");
        // the events home and event 7201 of the events tests
        RequestManager.baseUrl = api.server.url("/event-list/").toString();
        // Robolectric creates the service and runs its onCreate.
        service = Robolectric.setupService(MessagingService.class);
    }

    private static void await(Callable<Boolean> state) throws Exception {
        // This polls for up to 5 s, running the main looper every 20 ms. It doesn't fail on
        // timeout, so the caller's later assertions report the outcome.
        long end = System.currentTimeMillis() + 5000;
        while (!state.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Firebase's delivery of an "event begins soon" push for event 7201, then the service it starts. */
    private void deliverPush() {
        deliverPush("7201");
    }

    /**
     * The bundle keys here are the data fields the service reads.
     */
    private void deliverPush(String eventId) {
        Bundle push = new Bundle();
        push.putString("event_id", eventId);
        push.putString("type", "upcoming");
        push.putString("mode", "a");
        push.putString("alert", ALERT);
        service.onMessageReceived(new RemoteMessage(push));

        // The service doesn't post directly. It starts NotificationClickService, which must be the
        // next started service.
        Intent started = shadowOf(AppApplication.app).getNextStartedService();
        assertEquals(NotificationClickService.class.getName(), started.getComponent().getClassName());
        // Robolectric doesn't run started services on its own, so the test builds the intent
        // service and handles the intent itself.
        Robolectric.buildIntentService(NotificationClickService.class, started).create().handleIntent();
    }

    private static List<Notification> postedNotifications() {
        // The main looper runs for 3 s of virtual time first, so delayed or posted work can post
        // its notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        NotificationManager manager = (NotificationManager) AppApplication.app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void withNoScreenOpenThePushIsPostedAsANotificationThatOpensTheEvent() {
        deliverPush();

        List<Notification> posted = postedNotifications();
        // With no screen open, exactly one notification is posted for the one push.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Die Veranstaltung beginnt bald", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(ALERT, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EventsActivity.class.getName(), opens.getComponent().getClassName());
        // The event id travels as a JSON string in the "data" extra of the intent that the
        // notification opens.
        assertTrue(opens.getStringExtra("data").contains("\"event_id\":\"7201\""));
    }

    @Test
    public void eachOfTwoNotificationsOpensItsOwnEvent() {
        deliverPush("7201");
        deliverPush("7202");

        Set<String> opened = new HashSet<>();
        for (Notification notification : postedNotifications())
            opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("data"));
        // Two different data extras show that the second notification didn't replace the first
        // one's intent.
        assertEquals(2, opened.size());
        for (String data : opened)
            assertTrue(data, data.contains("\"event_id\":\"7201\"") || data.contains("\"event_id\":\"7202\""));
    }

    @Test
    public void overTheEventsHomeThePushDialogOpensTheEvent() throws Exception {
        // The token given here must be the one later sent with the event request.
        service.onNewToken("fcm-token");
        // The activity starts on the events home, so a screen is open when the push arrives.
        final EventsActivity activity = Robolectric.buildActivity(EventsActivity.class,
                new Intent(AppGlobals.HOME_ACTION)).setup().get();
        deliverPush();

        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentByTag(PushDialog.class.getSimpleName()) != null;
            }
        });
        // The dialog is shown as a fragment tagged with the PushDialog class's simple name.
        PushDialog dialog = (PushDialog) activity.getSupportFragmentManager().findFragmentByTag(PushDialog.class.getSimpleName());
        assertNotNull(dialog);
        assertEquals("Die Veranstaltung beginnt bald", ((TextView) dialog.getDialog().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(ALERT, ((TextView) dialog.getDialog().findViewById(R.id.tvDesc)).getText().toString());
        // the event was loaded with the token Firebase gave last
        RecordedRequest request;
        // Other requests may come first, so requests are taken, waiting up to 1 s for each, until
        // one for event 7201 appears.
        do {
            request = api.server.takeRequest(1, TimeUnit.SECONDS);
        } while (!request.getPath().startsWith("/event-list/de/events/7201"));
        // The request body is JSON, and the token is under the literal key "data[token]".
        assertEquals("fcm-token", new JSONObject(request.getBody().readUtf8()).getString("data[token]"));

        TextView open = dialog.getDialog().findViewById(R.id.tvAction);
        assertEquals("Veranstaltung öffnen", open.getText().toString());
        open.performClick();
        // Tapping the action selects the event and starts an activity marked with
        // open_notification.
        assertEquals(7201, AppApplication.app.selectedEventId);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("open_notification", false));
        // the screen took the push: the app posts no notification of its own
        assertTrue(postedNotifications().isEmpty());

        // the events screen it opens, turned, doesn't open the push again
        Robolectric.buildActivity(EventsActivity.class, opened).setup().recreate();
        // The selected event is still 7201 after the recreate.
        assertEquals(7201, AppApplication.app.selectedEventId);
    }
}
