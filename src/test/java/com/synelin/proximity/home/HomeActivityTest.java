/*
 * Robolectric tests of the home activity. They use a three-entry menu config (main, speakers,
 * about) and a selected event 7201 whose submenu lists info and then speakers. All requests go to
 * the mock server under /event-list/. The tests check the home sections and that the speakers menu
 * entry opens the speakers screen and sends the right request. They also check that "see all" on
 * the last section opens the about screen, that a tap on an empty programme day does nothing, and
 * that a config with no menu still builds the home.
 */
package com.synelin.proximity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.about.AboutFragment;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.speakers.SpeakersFragment;

import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public ApiServer api = new ApiServer();

    @Before
    public void setUp() throws Exception {
        // The config is cleared before it is set so that only these three menu entries are in
        // force.
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(AppApplication.app, "{\"menu\": ["
                + "{\"menu_id\": \"home\", \"type\": \"main\", \"title\": \"Start\"},"
                + "{\"menu_id\": \"5\", \"type\": \"speakers\", \"title\": \"Redner\"},"
                + "{\"menu_id\": \"1\", \"type\": \"about\", \"title\": \"Über uns\"}]}");
        // Pointing RequestManager at the mock server makes every request path start with
        // /event-list/, which the assertions below rely on.
        RequestManager.baseUrl = api.server.url("/event-list/").toString();
        AppApplication.app.selectedEvent = new BaseItem("event", new JSONObject(
                "{\"id\": 7201, \"submenu\": [{\"type\": \"info\"}, {\"type\": \"speakers\"}]}"));
        // The id is set both inside the event JSON and as selectedEventId. The speakers request
        // later sends it as "7201".
        AppApplication.app.selectedEventId = 7201;
    }

    /**
     * Polls for up to five seconds, sleeping 20 ms and idling the main looper each round so that
     * callbacks posted from background loads run. On timeout it returns without failing, so the
     * assertions that follow report the problem.
     */
    private static void await(Callable<Boolean> state) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!state.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits until the adapter is attached, then measures and lays the list out 480 by 4000 pixels.
     * The tall layout creates a child view for every section, and getChildAt(3) depends on that.
     */
    private static RecyclerView homeSections(HomeActivity activity) throws Exception {
        final RecyclerView sections = activity.findViewById(R.id.mainContent).findViewById(R.id.recyclerView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return sections.getAdapter() != null;
            }
        });
        sections.measure(0, 0);
        sections.layout(0, 0, 480, 4000);
        return sections;
    }

    @Test
    public void showsTheHomeSectionsAndTheMenuOpensTheScreenItNames() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView sections = homeSections(activity);
        // the first menu item (main) opened the home page: auto slider, colloq, program plan, one line
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof HomeFragment);
        // Four sections: the slider, the colloquium, the programme plan and one line section.
        assertEquals(4, sections.getAdapter().getItemCount());
        TextView line = sections.getChildAt(3).findViewById(R.id.homeItemText);
        assertEquals("Aussteller", line.getText().toString());

        // the side menu lists the config's menu; tapping "Redner" opens the speakers of the event
        ListView menu = activity.menuView.findViewById(R.id.listView);
        assertEquals(3, menu.getAdapter().getCount());
        // Position 1 is "Redner", the speakers entry: 0 is Start and 2 is the about entry.
        menu.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        assertTrue(shown instanceof SpeakersFragment);
        RecordedRequest request;
        // takeRequest waits with no timeout, so the loop skips the other requests until the menu
        // request arrives. It would block if that request never came.
        do {
            request = api.server.takeRequest();
        } while (!request.getPath().startsWith("/event-list/de/menu/"));
        // the event's speakers: its submenu entry 1, asked for with the event's id
        assertEquals("/event-list/de/menu/1", request.getPath());
        // The request body is read as JSON, and the key "data[event_id]" holds the selected
        // event's id.
        assertEquals("7201", new JSONObject(request.getBody().readUtf8()).getString("data[event_id]"));
    }

    @Test
    public void seeAllOfTheThirdSectionOpensMenuItem1() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // HomeFragment gives the sections 2 to 4 the fixed menu ids 1, 5 and 3
        homeSections(activity).getChildAt(3).findViewById(R.id.homeItemTextAll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Menu id 1 is the config's about entry, so its fragment replaces the home.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof AboutFragment);
    }

    @Test
    public void anEmptyProgramPlanDayIgnoresTheTap() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the program plan section (2) of the t2 home has no days, so its day buttons hold none
        homeSections(activity).getChildAt(2).findViewById(R.id.linearLayout1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The home fragment still showing proves the tap was ignored.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof HomeFragment);
    }

    @Test
    public void aConfigWithoutMenuStillOpensHome() throws Exception {
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(AppApplication.app, "{}");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no "menu" key the side menu's adapter is empty, and the activity still builds.
        assertEquals(0, ((ListView) activity.menuView.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
