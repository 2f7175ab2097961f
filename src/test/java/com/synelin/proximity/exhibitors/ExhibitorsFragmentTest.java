/*
 * Robolectric tests of the exhibitor list and its detail screen, with every request answered by
 * the ApiServer rule. The first test opens the exhibitors menu through EventMenuFixture and reads
 * the three rows once they have loaded. It then clicks the first row and builds the detail
 * activity from the intent that Robolectric recorded. Finally it saves the exhibitor and checks
 * the favourites database, the button label and the requests sent. The second test starts the
 * detail screen directly under a config that disallows favourite events. Config state lives in
 * singletons and in Prefs, so it is cleared after every test.
 */
package com.synelin.proximity.exhibitors;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torroro.framework.util.Prefs;
import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h800dp")
public class ExhibitorsFragmentTest {
    @Rule
    public ApiServer api = new ApiServer();

    @After
    public void forgetConfig() {
        // ConfigManager and Prefs outlive the test's application
        ConfigManager.getInstance().reset();
        // Removing the stored CONFIG key keeps the next test from reading this test's config back
        // from preferences.
        Prefs.getInstance(AppApplication.app).remove(ConfigManager.CONFIG);
    }

    /**
     * Reads a row as it appears on screen: the letter header and a colon only when the header is
     * visible, then the title. For example, the first "A" row gives "A: Archiv Kunst" and the next
     * row gives "Atelier Licht".
     */
    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        TextView header = row.findViewById(R.id.header_text);
        return (header.getVisibility() == View.VISIBLE ? header.getText() + ": " : "")
                + ((TextView) row.findViewById(R.id.exhibitorTitle)).getText();
    }

    @Test
    public void listsExhibitorsByLetterOpensOneAndSavesIt() throws Exception {
        View view = EventMenuFixture.open("exhibitors").getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        ListView list = view.findViewById(R.id.listView);
        // The list fills asynchronously from the mock server, so the test polls until all three
        // rows exist before reading them.
        EventMenuFixture.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("A: Archiv Kunst", row(list, 0));
        assertEquals("Atelier Licht", row(list, 1));
        assertEquals("M: Museumsbau Nord", row(list, 2));

        // Robolectric records the started activity instead of launching it, so the click's intent
        // is taken from the application's shadow.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals(AppGlobals.EXHIBITOR_ACTION, next.getAction());
        assertEquals("4441", next.getStringExtra("contentId"));

        // The detail activity has to be built by hand from the recorded intent.
        ExhibitorsDetailActivity detail = openDetail(next);
        assertEquals("Restaurierung und Archiv.", ((TextView) detail.findViewById(R.id.description)).getText().toString());
        assertEquals("Halle 2, B14", ((TextView) detail.findViewById(R.id.propertiesTitle)).getText().toString());

        detail.findViewById(R.id.save).performClick();
        assertTrue(FavoritesDbHandler.isFavorite(AppApplication.app, "4441", "exhibitors"));
        assertEquals(detail.getString(R.string.Remove), ((TextView) detail.findViewById(R.id.save)).getText().toString());
        // Reading the paths drains every request made so far, including the log call made by the
        // save.
        assertTrue(loggedPaths().contains("/log/favourite"));
    }

    @Test
    public void aFavouriteIsNotLoggedWhenTheConfigDoesNotAllowIt() throws Exception {
        // Resetting before setConfig makes the favourite=false rule the only config in force for
        // this test.
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(AppApplication.app, "{\"allowed_events\": {\"favourite\": false}}");
        ExhibitorsDetailActivity detail = openDetail(new Intent(AppGlobals.EXHIBITOR_ACTION)
                .putExtra("contentType", "exhibitors").putExtra("contentId", "4441"));

        detail.findViewById(R.id.save).performClick();
        // The favourite is still stored locally; only its log request is left out.
        assertTrue(FavoritesDbHandler.isFavorite(AppApplication.app, "4441", "exhibitors"));
        assertFalse(loggedPaths().contains("/log/favourite"));
    }

    /**
     * setup() runs the activity through create, start and resume. The wait on a non-empty
     * description means the detail content has arrived from the server.
     */
    private static ExhibitorsDetailActivity openDetail(Intent intent) throws InterruptedException {
        ExhibitorsDetailActivity detail = Robolectric.buildActivity(ExhibitorsDetailActivity.class, intent).setup().get();
        TextView description = detail.findViewById(R.id.description);
        EventMenuFixture.waitUntil(() -> description.getText().length() > 0);
        return detail;
    }

    /** The paths the app asked for within a second. */
    private List<String> loggedPaths() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        // takeRequest returns null once a second passes with no new request, which ends the loop.
        // So each call takes at least one second and removes the requests it returns from the
        // server's queue.
        for (RecordedRequest r; (r = api.server.takeRequest(1, TimeUnit.SECONDS)) != null; )
            paths.add(r.getPath());
        return paths;
    }
}
