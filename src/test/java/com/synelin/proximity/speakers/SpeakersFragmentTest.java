/*
 * Tests the speakers list that EventMenuFixture.open("speakers") puts into the mainContent
 * fragment: letter sections by name and by company, opening a speaker's detail, loading from a
 * stored JSON file when offline, and the detail's error view with reload. The +h800dp qualifier
 * makes the screen tall, because a ListView only creates child views for rows that fit. openList
 * waits for the three rows of the online responses, and row reads a row as its section header and
 * name. The offline pref is reset after each test.
 */
package com.synelin.proximity.speakers;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torroro.framework.util.Prefs;
import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventMenuFixture;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h800dp")
public class SpeakersFragmentTest {
    @Rule
    public ApiServer api = new ApiServer();

    @After
    public void backOnline() {
        // Prefs outlives the test's application
        Prefs.getInstance(AppApplication.app).setBoolean(AppApplication.PREFS_OFFLINE_SUCCESS, false);
    }

    private ListView openList() throws Exception {
        View view = EventMenuFixture.open("speakers").getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        ListView list = view.findViewById(R.id.listView);
        // Three rows is the number of speakers in the online responses.
        EventMenuFixture.waitUntil(() -> list.getChildCount() == 3);
        return list;
    }

    /** The name shown in a row and the section title above it ("" when the row doesn't open a section). */
    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        TextView header = row.findViewById(R.id.header_text);
        // A header is visible only on the first row of a section, so in "Ben Becker", which shares
        // B with Anna Bauer, no prefix is added.
        return (header.getVisibility() == View.VISIBLE ? header.getText() + ": " : "")
                + ((TextView) row.findViewById(R.id.speakerName)).getText();
    }

    @Test
    public void listsSpeakersByLetterAndOpensOne() throws Exception {
        ListView list = openList();
        // Sections follow the last name's initial: Bauer and Becker share B, and Zeller opens Z.
        assertEquals("B: Anna Bauer", row(list, 0));
        assertEquals("Ben Becker", row(list, 1));
        assertEquals("Z: Zora Zeller", row(list, 2));

        list.getChildAt(0).performClick();
        Intent next = shadowOf(AppApplication.app).getNextStartedActivity();
        assertEquals(AppGlobals.SPEAKER_ACTION, next.getAction());
        // Row 0 is Anna Bauer, whose id "4431" is passed as contentId.
        assertEquals("4431", next.getStringExtra("contentId"));

        SpeakersDetailActivity detail = Robolectric.buildActivity(SpeakersDetailActivity.class, next).setup().get();
        TextView company = detail.findViewById(R.id.speakerCompany);
        // The detail loads in the background, so the test waits until the company text is filled.
        EventMenuFixture.waitUntil(() -> company.getText().length() > 0);
        assertEquals("Zentrum GmbH", company.getText().toString());
        assertEquals("Anna Bauer", ((TextView) detail.findViewById(R.id.speakerName)).getText().toString());
        assertEquals("Spricht über Museen.", ((TextView) detail.findViewById(R.id.description)).getText().toString());
    }

    @Test
    public void sortingByCompanyRegroupsTheSections() throws Exception {
        ListView list = openList();
        ((View) list.getParent()).findViewById(R.id.companyBtn).performClick();
        EventMenuFixture.idle();
        // Sorted by company, the letters come from the company: Zora Zeller's starts with A, Ben
        // Becker's with M, and Anna Bauer's "Zentrum GmbH" with Z.
        assertEquals("A: Zora Zeller", row(list, 0));
        assertEquals("M: Ben Becker", row(list, 1));
        assertEquals("Z: Anna Bauer", row(list, 2));
    }

    @Test
    public void offlineTheListComesFromTheDownloadedMenu() throws Exception {
        Prefs.getInstance(AppApplication.app).setBoolean(AppApplication.PREFS_OFFLINE_SUCCESS, true);
        // Offline, the list is read from "menu_event-speakers" in the app's "JSON" directory; its
        // only speaker has last_name "Olga" and so falls under O.
        File stored = new File(AppApplication.app.getDir("JSON", Context.MODE_PRIVATE), "menu_event-speakers");
        Files.write(stored.toPath(), "{\"objects\": {\"speakers\": [{\"id\": 1, \"title\": \"Offline Olga\", \"last_name\": \"Olga\", \"company\": \"\", \"academic_title\": \"\", \"position\": \"\"}]}}".getBytes("UTF-8"));

        View view = EventMenuFixture.open("speakers").getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        ListView list = view.findViewById(R.id.listView);
        EventMenuFixture.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("O: Offline Olga", row(list, 0));
    }

    @Test
    public void offlineWithoutTheDownloadedMenuTheListStaysEmpty() throws Exception {
        Prefs.getInstance(AppApplication.app).setBoolean(AppApplication.PREFS_OFFLINE_SUCCESS, true);
        View view = EventMenuFixture.open("speakers").getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
        EventMenuFixture.idle();
        // With offline mode on and no stored file, the list gets no rows at all.
        assertEquals(0, ((ListView) view.findViewById(R.id.listView)).getChildCount());
    }

    @Test
    public void aSpeakerThatDoesNotLoadShowsTheErrorWithReload() throws Exception {
        // Speaker 4439 fails to load from ApiServer, so the detail shows its error view.
        Intent intent = new Intent(AppGlobals.SPEAKER_ACTION).putExtra("contentType", "speakers").putExtra("contentId", "4439");
        SpeakersDetailActivity detail = Robolectric.buildActivity(SpeakersDetailActivity.class, intent).setup().get();
        View error = detail.findViewById(R.id.error);
        EventMenuFixture.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        View reload = detail.findViewById(R.id.tvReload);
        assertEquals(View.VISIBLE, reload.getVisibility());

        reload.performClick();
        // The click hides the error at once, before the second load has finished.
        assertEquals(View.GONE, error.getVisibility());
        // A request count of 2 proves the reload asked the server again; that request fails too,
        // so the error comes back.
        EventMenuFixture.waitUntil(() -> api.server.getRequestCount() == 2 && error.getVisibility() == View.VISIBLE);
    }
}
