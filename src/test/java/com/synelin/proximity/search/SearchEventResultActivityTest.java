/*
 * Follows the event search from the events screen's menu to its result list. The menu click starts
 * SearchActivity with the event_search extra, the typed query is posted to /event-pages/de/search
 * without an event id, and the intent the search starts builds SearchEventResultActivity. The list
 * is checked grouped by month, then, after clicking the OrderedEventsFragment's title, grouped by
 * initial letter; in both orders a row click starts a screen for event 1701. Rows are read through
 * OrderedEventsFragmentTest.rows, and waiting goes through EventMenuFixture.
 */
package com.synelin.proximity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.myevents.OrderedEventsFragment;
import com.synelin.proximity.myevents.OrderedEventsFragmentTest;
import com.torroro.framework.util.Prefs;

import java.util.Arrays;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchEventResultActivityTest {
    @Rule
    public ApiServer api = new ApiServer();

    @Test
    public void theEventsSearchListsTheFoundEventsByMonthAndARowOpensTheEvent() throws Exception {
        RequestManager.baseUrl = api.server.url("/event-pages/").toString();
        ConfigManager.getInstance().setConfig(AppApplication.app, "{}");
        // Marks privacy as confirmed in Prefs before EventsActivity is built.
        Prefs.getInstance(AppApplication.app).setBoolean("privacy_confirmed", true);
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        EventMenuFixture.idle();
        shadowOf(events).clickMenuItem(R.id.action_search);
        Intent next = shadowOf(AppApplication.app).getNextStartedActivity();
        // event_search set to true is what makes this a search for events rather than for items.
        assertTrue(next.getBooleanExtra("event_search", false));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        ((TextView) search.findViewById(R.id.baseEditText)).setText("Forum");
        search.findViewById(R.id.smallSearchBtn).performClick();
        EventMenuFixture.waitUntil(() -> shadowOf(AppApplication.app).peekNextStartedActivity() != null);
        Intent found = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals(AppGlobals.SEARCH_EVENT_RESULT_ACTION, found.getAction());
        RecordedRequest asked = api.server.takeRequest();
        // Skips the requests made before the search until the search POST itself comes up.
        while (!asked.getPath().equals("/event-pages/de/search"))
            asked = api.server.takeRequest();
        JSONObject sent = new JSONObject(asked.getBody().readUtf8());
        assertEquals("Forum", sent.getString("data[search]"));
        // Unlike an item search inside an event, the event search sends no data[event_id] key.
        assertFalse(sent.has("data[event_id]"));

        SearchEventResultActivity result = Robolectric.buildActivity(SearchEventResultActivity.class, found).setup().get();
        EventMenuFixture.idle();
        RecyclerView list = result.findViewById(R.id.recyclerView);
        // Month headers interleave with event rows: 0 "Juni 2099", 1 "Forum Nord", 2 "Juli 2099",
        // 3 "Forum Süd".
        assertEquals(Arrays.asList("Juni 2099", "Forum Nord", "Juli 2099", "Forum Süd"), OrderedEventsFragmentTest.rows(list));

        // Row 3 is "Forum Süd"; its click starts HOME_ACTION with navigate_to_event_id 1701.
        list.getChildAt(3).findViewById(R.id.clTop).performClick();
        Intent home = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals(AppGlobals.HOME_ACTION, home.getAction());
        assertEquals(1701, home.getIntExtra("navigate_to_event_id", -1));

        // sorted A–Z, a row opens the event the same way
        for (Fragment page : result.getSupportFragmentManager().getFragments())
            if (page instanceof OrderedEventsFragment)
                page.getView().findViewById(R.id.tvTitle).performClick();
        // Both events start with F, so they share a single "F" header; row 2 is again "Forum Süd".
        assertEquals(Arrays.asList("F", "Forum Nord", "Forum Süd"), OrderedEventsFragmentTest.rows(list));
        list.getChildAt(2).findViewById(R.id.clTop).performClick();
        // In this order the click passes the whole event as the "selected_event" BaseItem instead
        // of an id extra.
        BaseItem selected = (BaseItem) shadowOf(AppApplication.app).getNextStartedActivity().getSerializableExtra("selected_event");
        assertEquals(1701, selected.id);
    }
}
