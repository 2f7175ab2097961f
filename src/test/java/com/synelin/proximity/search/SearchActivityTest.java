/*
 * Runs the search screen against ApiServer under Robolectric. Each test points the static
 * RequestManager.baseUrl at its own path prefix (/search/, /search/none/, /search/missing/) to
 * choose which responses the server gives: tags plus results, an empty result, or nothing. setUp
 * resets the shared ConfigManager and sets selectedEventId on the application, which the search
 * request then carries as data[event_id]. Each test waits on background network work through
 * idleUntil.
 */
package com.synelin.proximity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.item.ItemSubFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public ApiServer api = new ApiServer();

    /**
     * The test run's application, used to read started activities and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(app, "{\"default_image_content_mode\":\"scaleAspectFill\"}");
        AppApplication.app.selectedEventId = 7; // searching within the chosen event
    }

    /**
     * Checks the condition before each sleep, so a condition that is already true costs nothing;
     * after 100 rounds of 50 ms it gives up silently and leaves the caller's next assertion to
     * report the failure.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aTagSearchesAndItsResultsOpenInTheDetail() throws Exception {
        // baseUrl is static and survives between tests, so every test in this class sets its own.
        RequestManager.baseUrl = api.server.url("/search/").toString();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(AppGlobals.SEARCH)).setup().get();
        final ViewGroup tags = search.findViewById(R.id.baseItem_tagsHolder);
        // The /search/ responses give two tags; index 1 reads "Bronze", and clicking index 0 fills
        // the query with "Gold", as the check on baseEditText shows.
        idleUntil(() -> tags.getChildCount() == 2);
        assertEquals("Bronze", ((TextView) tags.getChildAt(1)).getText().toString());

        tags.getChildAt(0).performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(AppGlobals.SEARCH_DETAIL, detail.getAction());
        assertEquals("Gold", ((TextView) search.findViewById(R.id.baseEditText)).getText().toString());
        // After starting the detail, the search screen finishes itself.
        assertTrue(search.isFinishing());
        // takeRequest blocks until a request arrives; the loop skips earlier ones, such as the tag
        // load, until it reaches the search POST.
        RecordedRequest asked = api.server.takeRequest();
        while (!asked.getPath().equals("/search/de/search"))
            asked = api.server.takeRequest();
        // The body is a JSON object whose keys are written in form style, e.g. "data[search]".
        JSONObject sent = new JSONObject(asked.getBody().readUtf8());
        assertEquals("Gold", sent.getString("data[search]"));
        // The event id is sent as the string "7" from selectedEventId.
        assertEquals("7", sent.getString("data[event_id]"));

        // the detail lists the found items under their kind
        SearchDetailActivity result = Robolectric.buildActivity(SearchDetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = null;
        // Scans the detail's fragments for ItemSubFragment; if none is there, list stays null and
        // the next assertion fails.
        for (Fragment fragment : result.getSupportFragmentManager().getFragments())
            if (fragment instanceof ItemSubFragment)
                list = fragment.getView().findViewById(R.id.recyclerView);
        assertNotNull(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The found items travel in the "baseItem" extra, grouped by kind, so index 1 under
        // "exhibits" is the second found exhibit.
        assertEquals("Goldmünze", ((BaseItem) detail.getSerializableExtra("baseItem")).items.get("exhibits").get(1).title);
    }

    @Test
    public void anEmptyResultSaysSoAndStaysOnTheSearch() throws Exception {
        RequestManager.baseUrl = api.server.url("/search/none/").toString();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(AppGlobals.SEARCH)).setup().get();
        ((TextView) search.findViewById(R.id.baseEditText)).setText("Silber");
        search.findViewById(R.id.smallSearchBtn).performClick();

        // An empty result answers with a dialog and not with a new screen.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.No_result), shadowOf(dialog).getMessage().toString());
        // Nothing is started on an empty result, and the loading view is hidden again.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, search.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aFailedSearchShowsTheErrorView() throws Exception {
        // Every request under this prefix fails, so the tags holder stays empty and the search
        // ends in the error view with reload.
        RequestManager.baseUrl = api.server.url("/search/missing/").toString(); // no tags, no search here
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(AppGlobals.SEARCH)).setup().get();
        ((TextView) search.findViewById(R.id.baseEditText)).setText("Gold");
        search.findViewById(R.id.smallSearchBtn).performClick();

        idleUntil(() -> search.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.error).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvReload).getVisibility());
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.baseItem_tagsHolder)).getChildCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
