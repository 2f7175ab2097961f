/*
 * Checks the programme menu of an event. It shows one tab per day, lists the sessions with their
 * programmes, stores a starred session as a favourite and logs it to the server, and opens the
 * session and programme pages, which load their own data. EventMenuFixture opens the menu and
 * polls the main looper until the views fill. Two tests serve their own JSON for the programme
 * menu to test the empty case and how a session's time span is worked out. takeRequest reads the
 * mock server's queue in order, so it relies on the requests arriving before it gives up.
 */
package com.synelin.proximity.programs;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.events.EventMenuFixture;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgramsFragmentTest {
    @Rule
    public ApiServer api = new ApiServer();

    @Test
    public void showsDaysAndSessionsStarsASessionAndOpensIt() throws Exception {
        View view = EventMenuFixture.open("programs").getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        LinearLayout tabs = view.findViewById(R.id.tabLayout);
        EventMenuFixture.waitUntil(() -> tabs.getChildCount() > 0);
        // The default programme data has two days, and the tests here depend on that.
        assertEquals(2, tabs.getChildCount());

        // the first day: the session "Eröffnung" (a header with its star) over its programme "Keynote"
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // The first day has one session header followed by its one programme.
        EventMenuFixture.waitUntil(() -> list.getChildCount() == 2);
        View session = list.getChildAt(0);
        assertEquals("Eröffnung", ((TextView) session.findViewById(R.id.title)).getText().toString());
        assertEquals("Keynote", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        session.findViewById(R.id.favorite).performClick();
        // A favourite is stored under 4411 with the key "greenItem;;" plus the session title.
        assertTrue(FavoritesDbHandler.isFavorite(AppApplication.app, "4411", "greenItem;;Eröffnung"));
        // Starring also sends a request to /log/favourite.
        assertEquals("/log/favourite", takeRequest("/log/").getPath());

        session.findViewById(R.id.greenHeaderRL).performClick();
        Intent next = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals(AppGlobals.PROGRAM_PLAN_MAIN_ACTION, next.getAction());
        // The session page is started with the session's id 4421 as a string extra.
        assertEquals("4421", next.getStringExtra("contentId"));

        // the session's page loads it and lists its programme
        ProgramPlanMainActivity page = Robolectric.buildActivity(ProgramPlanMainActivity.class, next).setup().get();
        RecyclerView programme = page.findViewById(R.id.subItemsRecyclerView);
        // The wait covers both the adapter being set and its one row being laid out.
        EventMenuFixture.waitUntil(() -> programme.getAdapter() != null && programme.getChildCount() == 1);
        assertEquals("Der erste Tag", ((TextView) page.findViewById(R.id.subTitle)).getText().toString());

        // and a programme of it opens the programme's page, which loads it with its speakers
        programme.getChildAt(0).performClick();
        next = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals(AppGlobals.PROGRAM_PLAN_SUB_ACTION, next.getAction());
        ProgramPlanSubActivity sub = Robolectric.buildActivity(ProgramPlanSubActivity.class, next).setup().get();
        RecyclerView speakers = sub.findViewById(R.id.subItemsRecyclerView);
        EventMenuFixture.waitUntil(() -> speakers.getAdapter() != null && speakers.getChildCount() == 1);
        assertEquals("Zum Auftakt.", ((TextView) sub.findViewById(R.id.description)).getText().toString());
        assertEquals("Saal 1", ((TextView) sub.findViewById(R.id.imageLocation)).getText().toString());
    }

    @Test
    public void aDayTabShowsThatDaysPlenaryOutsideTheSessions() throws Exception {
        Fragment fragment = EventMenuFixture.open("programs").getSupportFragmentManager().findFragmentById(R.id.mainContent);
        LinearLayout tabs = fragment.getView().findViewById(R.id.tabLayout);
        EventMenuFixture.waitUntil(() -> tabs.getChildCount() == 2);

        // Clicking the second tab moves the pager to item 1.
        tabs.getChildAt(1).performClick();
        EventMenuFixture.idle();
        assertEquals(1, ((ViewPager) fragment.getView().findViewById(R.id.viewPager)).getCurrentItem());
        // The second child fragment is taken as the second day's page. Its list shows only the
        // plenary "Workshop", which belongs to no session.
        RecyclerView list = fragment.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
        EventMenuFixture.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Workshop", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    private RecordedRequest takeRequest(String pathStart) throws InterruptedException {
        // Each takeRequest waits up to 5 s. Requests with another path, and /log/menuClick ones,
        // are skipped. When the queue stays empty for 5 s, the loop ends and an AssertionError is
        // thrown.
        for (RecordedRequest r; (r = api.server.takeRequest(5, TimeUnit.SECONDS)) != null; )
            if (r.getPath().startsWith(pathStart) && !r.getPath().startsWith("/log/menuClick"))
                return r;
        throw new AssertionError("no request " + pathStart);
    }

    /** Answers the programme menu (api/de/menu/20) with the json. */
    private void serveProgrammes(String json) {
        // This answer replaces the default programme data for requests to this path.
        api.answer("/de/menu/20", new MockResponse().setBody(json));
    }

    @Test
    public void aMenuWithoutProgrammesShowsNoDays() throws Exception {
        // Here the sessions array is empty and no programmes are given.
        serveProgrammes("{\"objects\": {\"sessions\": []}}");
        View view = EventMenuFixture.open("programs").getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        // More than one request means the programme menu was fetched after the first one, so its
        // empty answer has been processed before the tabs are checked.
        EventMenuFixture.waitUntil(() -> api.server.getRequestCount() > 1);
        EventMenuFixture.idle();
        assertEquals(0, ((LinearLayout) view.findViewById(R.id.tabLayout)).getChildCount());
    }

    @Test
    public void aSessionRunsFromItsFirstToItsLastProgramme() throws Exception {
        // Two programmes of 60 minutes start at 09:00 and 10:00, and both belong to session 4421.
        serveProgrammes("{\"objects\": {\"free\": [], \"programs\": ["
                + "{\"id\": 9, \"title\": \"Eins\", \"program_type\": \"talk\", \"date_start\": \"2030-05-06 09:00:00\", \"duration\": \"60\"},"
                + "{\"id\": 10, \"title\": \"Zwei\", \"program_type\": \"talk\", \"date_start\": \"2030-05-06 10:00:00\", \"duration\": \"60\"}],"
                + "\"sessions\": [{\"id\": 4421, \"title\": \"Eröffnung\", \"objects\": {\"programs\": [{\"id\": 9}, {\"id\": 10}]}}]}}");
        View view = EventMenuFixture.open("programs").getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        LinearLayout tabs = view.findViewById(R.id.tabLayout);
        EventMenuFixture.waitUntil(() -> tabs.getChildCount() > 0);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        EventMenuFixture.waitUntil(() -> list.getChildCount() > 0);
        // The span runs from the first programme's start, 09:00, to the last one's end, 10:00 + 60
        // min = 11:00.
        assertEquals("09.00 - 11.00", ((TextView) list.getChildAt(0).findViewById(R.id.time)).getText().toString());
    }
}
