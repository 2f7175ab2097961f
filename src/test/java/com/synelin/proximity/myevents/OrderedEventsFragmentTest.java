/*
 * Checks the My events screen, which lists the events saved as favourites. By default it groups
 * them under month headers in date order. A tap on the title switches to letter headers in title
 * order. A tapped row opens the event's info page, or first asks for a login when the event has a
 * password. Each test stores favourites, prefs and the server URL before the activity starts, then
 * opens the screen through the drawer entry. It reads the rows by laying out the RecyclerView and
 * taking each row's header or title text.
 */
package com.synelin.proximity.myevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.db.EventFavoritesDbHandler;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.info.InfoFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.torroro.framework.util.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderedEventsFragmentTest {
    @Rule
    public ApiServer api = new ApiServer();

    /** An event's drawer entries: its info page. */
    public static JSONArray infoMenu() throws Exception {
        // This gives each event exactly one drawer entry, of type "info", which is the page a
        // tapped row is expected to open.
        return new JSONArray().put(new JSONObject().put("menu_id", "info").put("type", "info").put("title", "Info"));
    }

    private static BaseItem event(int id, String title, String day) throws Exception {
        // Each event has one programme starting at 09:00 on the given day. That date is what sorts
        // and groups the event, and the programme has no end date.
        return new BaseItem("events", new JSONObject().put("id", id).put("title", title).put("submenu", infoMenu())
                .put("programs", new JSONArray().put(new JSONObject().put("id", 1).put("date_from", day + " 09:00:00"))));
    }

    /** The list laid out: a header's text or an event's title per row. */
    public static List<String> rows(RecyclerView list) {
        // The list is laid out 3000 pixels tall, so every row of these small lists is bound and
        // becomes a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.tvTitle);
            // A row with tvMonth or tvLetter is a header and its text is used; otherwise the title
            // is used. If both were present, the later id in the array would win.
            for (int id : new int[]{R.id.tvMonth, R.id.tvLetter})
                if (row.findViewById(id) != null)
                    text = row.findViewById(id);
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /** The events saved from their info pages ("Merken"), then My events from the drawer. */
    private EventsActivity openMyEvents(BaseItem... saved) {
        // The app's requests go to this test's mock server.
        RequestManager.baseUrl = api.server.url("/event-pages/").toString();
        ConfigManager.getInstance().setConfig(AppApplication.app, "{}");
        Prefs.getInstance(AppApplication.app).setBoolean("privacy_confirmed", true);
        // Favourites are written before the activity is built, so the screen finds them when it
        // first loads.
        for (BaseItem event : saved)
            EventFavoritesDbHandler.addFavorite(AppApplication.app, event);
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        EventMenuFixture.tapDrawer(activity, "event_selector_my_events");
        return activity;
    }

    private static void waitForInfoOf(EventsActivity activity, String title) throws Exception {
        // This polls until the main content is an InfoFragment whose view is created and whose
        // title matches. A fragment shown earlier for another event does not count.
        EventMenuFixture.waitUntil(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
            return shown instanceof InfoFragment && shown.getView() != null
                    && title.contentEquals(((TextView) shown.getView().findViewById(R.id.tvTitle)).getText());
        });
    }

    @Test
    public void listsTheSavedEventsByDateThenByTitleAndARowOpensTheEvent() throws Exception {
        EventsActivity activity = openMyEvents(event(1702, "Zeta Forum", "2099-06-10"),
                event(1701, "Forum Süd", "2099-07-02"), event(1703, "Alpha Tag", "2099-06-02"));

        View page = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The order is by date: Alpha Tag on 06-02 and Zeta Forum on 06-10 go under June, and
        // Forum Süd on 07-02 goes under July. The header texts are German month names.
        assertEquals(Arrays.asList("Juni 2099", "Alpha Tag", "Zeta Forum", "Juli 2099", "Forum Süd"), rows(list));

        // The screen's title view switches the list to title order with letter headers.
        page.findViewById(R.id.tvTitle).performClick();
        // In title order the rows are A, Alpha Tag, F, Forum Süd, Z, Zeta Forum, so row 3 is Forum
        // Süd.
        assertEquals(Arrays.asList("A", "Alpha Tag", "F", "Forum Süd", "Z", "Zeta Forum"), rows(list));
        // with its day, though its programmes give no end
        String day = ((TextView) list.getChildAt(3).findViewById(R.id.tvDate)).getText().toString();
        // The date text ends with the day of 2099-07-02, even though no programme has an end date.
        assertTrue(day, day.endsWith(", 02."));

        // the row opens the event's info page, which loads it
        list.getChildAt(3).findViewById(R.id.clTop).performClick();
        waitForInfoOf(activity, "Forum Süd");
        // Opening the event also sets the app's selected event.
        assertEquals(1701, AppApplication.app.selectedEventId);
    }

    @Test
    public void aProtectedEventOpensOnceTheLoginReturnsOk() throws Exception {
        BaseItem locked = event(1701, "Forum Süd", "2099-07-02");
        // A password on the saved item makes a tap start a login instead of opening the event.
        locked.password = "geheim";
        EventsActivity activity = openMyEvents(locked);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent).getView().findViewById(R.id.recyclerView);
        list.getChildAt(rows(list).indexOf("Forum Süd")).findViewById(R.id.clTop).performClick();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppGlobals.LOGIN_ACTION, login.getAction());
        // Until the login returns, no event is selected, and the id stays -1.
        assertEquals(-1, AppApplication.app.selectedEventId);
        // The login result carries the event id as a string, together with the password.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("id", "1701").putExtra("password", "geheim"));
        waitForInfoOf(activity, "Forum Süd");
        // After a successful login the password is stored for this event id under the "event"
        // kind.
        assertTrue(Prefs.getInstance(AppApplication.app).isPasswordSaved("1701", "geheim", "event"));
    }
}
