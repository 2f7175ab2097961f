package com.synelin.proximity.events;

import android.os.Looper;
import android.widget.ListView;

import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.MenuItem;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens an entry of the selected event's menu the way the app does: EventsActivity, selectEvent(event, type).
 * The event's submenu has programs, speakers and exhibitors (menu ids "event-" + type) after 20 fillers, so that
 * the menu files the fragments load by submenu index (api/de/menu/20.json, 21.json) are this suite's own.
 */
public final class EventMenuFixture {
    private EventMenuFixture() {
    }

    private static BaseItem event() throws Exception {
        JSONArray submenu = new JSONArray();
        // Fillers take indexes 0 to 19, so programs, speakers and exhibitors land at 20, 21 and
        // 22.
        for (int i = 0; i < 20; i++)
            submenu.put(new JSONObject().put("menu_id", "event-filler" + i).put("type", "filler").put("title", "-"));
        for (String type : new String[]{"programs", "speakers", "exhibitors"})
            submenu.put(new JSONObject().put("menu_id", "event-" + type).put("type", type).put("title", type));
        return new BaseItem("events", new JSONObject().put("id", 4401).put("title", "T4 Messe").put("submenu", submenu));
    }

    /** EventsActivity with the event selected and its menu entry of the type open (config: "{}"). */
    public static EventsActivity open(String type) throws Exception {
        // Confirmed so EventsActivity goes straight to the event instead of starting the privacy
        // page.
        Prefs.getInstance(AppApplication.app).setBoolean("privacy_confirmed", true);
        // Reset first so no config from an earlier test remains.
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(AppApplication.app, "{}");
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        activity.selectEvent(event(), type);
        idle();
        return activity;
    }

    /** Taps the drawer's entry of the type, as the user does. */
    public static void tapDrawer(EventsActivity activity, String type) {
        // Only MenuItem entries are matched by type; entries of other classes are skipped.
        ListView list = activity.menuView.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            Object entry = list.getItemAtPosition(i);
            if (entry instanceof MenuItem && type.equals(((MenuItem) entry).type)) {
                // Clicked with no view and id 0 through the list's item-click path, then idled so
                // the page switch runs.
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // A type with no drawer entry fails the test instead of doing nothing.
        fail("no drawer entry " + type);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh install: the Prefs and ConfigManager singletons outlive the application of the test before. */
    public static void freshInstall() throws Exception {
        // Clears the static field named "instance" by reflection; the name must match the one
        // Prefs declares.
        Field prefs = Prefs.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        ConfigManager.getInstance().reset();
    }

    /** Idles the main looper until the condition holds (background requests answer meanwhile), at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s from the call.
        long end = System.currentTimeMillis() + 10000;
        // Idled once before the first check, so work already posted is done.
        idle();
        while (!condition.getAsBoolean()) {
            // Checked before each sleep, so a condition already true never fails. Once 10 s pass
            // the test fails rather than going on.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
