/*
 * Opens the home menu's film theatre and today-in-museum entries under Robolectric and checks the
 * tabs, lists and month picker they show, with content served from the ApiServer rule's
 * MockWebServer. setUp points RequestManager and the config's vhsTodayEventURL at that server,
 * wraps its dispatcher so the text TODAY in any response body becomes today's date, and loads a
 * config naming the menu entries and event selector types. Helpers wait for a pager's adapter, lay
 * out each page's RecyclerView so rows get child views, find pages among the host fragments' child
 * fragments and read row titles.
 */
package com.synelin.proximity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.common.components.GeneralActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.vhsapp.fragments.TodayCategoryFragment;
import com.synelin.vhsapp.fragments.custom.DatePickerListFragment;
import com.synelin.vhsapp.fragments.custom.ListFragment;
import com.synelin.vhsapp.fragments.custom.MonthPickerListFragment;
import com.synelin.vhsapp.util.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VHS programme (film theatre shows, the year's events) from the home's menu. */
@RunWith(RobolectricTestRunner.class)
public class VhsProgrammeTest {

    /**
     * As a rule the server starts before each test and stops after it, which also sets
     * RequestManager.baseUrl back to the app's API_URL.
     */
    @Rule
    public ApiServer api = new ApiServer();

    private final AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Retrofit loads today-in-museum
        ApiServer.answerOnTheMainThread();
        // Retrofit needs a base URL ending in a slash, which the path /museum/ gives.
        RequestManager.baseUrl = api.server.url("/museum/").toString();
        // the film theatre's data name today's date as TODAY
        final Dispatcher files = api.server.getDispatcher();
        // Formatted once, with the app's own date format, so data dated TODAY falls on the day the
        // app treats as today.
        final String today = Helper.fmtDate.format(new Date());
        api.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Wraps the previous dispatcher; a response without a body passes as it is, and
                // readUtf8 drains the buffer, so the replaced text is set as a new body.
                MockResponse response = files.dispatch(request);
                Buffer body = response.getBody();
                return body == null ? response : response.setBody(body.readUtf8().replace("TODAY", today));
            }
        });
        // The menu order in this config fixes the positions the tests click: 0 Start, 1
        // Filmtheater, 2 Heute im Museum; the two vhsEventSelector entries become the two
        // categories counted later.
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(app, "{\"config_navigation_bar_background_color\": \"#336699\","
                + "\"vhsTodayEventURL\": \"" + api.server.url("/museum/vhs/public_api/") + "\","
                + "\"vhsEventSelector\": [{\"type\": \"today\", \"title\": {\"de\": \"Heute\"}},"
                + "{\"type\": \"year\", \"title\": {\"de\": \"Jahresprogramm\"}}],"
                + "\"menu\": [{\"menu_id\": \"home\", \"type\": \"main\", \"title\": \"Start\"},"
                + "{\"menu_id\": \"2\", \"title\": \"Filmtheater\", \"feedType\": \"filmtheatre\"},"
                + "{\"menu_id\": \"6\", \"title\": \"Heute im Museum\", \"feedType\": \"event\"}]}");
    }

    /** Waits for the tabs, which come once the content is loaded; measuring the pager adds their pages. */
    private static ViewPager tabs(FragmentActivity activity, int content) throws InterruptedException {
        ViewPager pager = activity.findViewById(content).findViewById(R.id.viewPager);
        EventMenuFixture.waitUntil(() -> pager.getAdapter() != null);
        // A measure spec of 0 is UNSPECIFIED with size 0.
        pager.measure(0, 0);
        return pager;
    }

    private static RecyclerView list(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        // A fixed 480 by 4000 layout makes the RecyclerView bind a child view for each row that
        // fits, which the helpers below read; rows beyond that height would not be seen.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** A tab's page (the pager adds them to its host fragment's child fragments). */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // The first child fragment of the wanted type wins, searching the top-level fragments in
        // the manager's order; if none matches the test fails with the type's name.
        for (Fragment host : activity.getSupportFragmentManager().getFragments())
            for (Fragment fragment : host.getChildFragmentManager().getFragments())
                if (type.isInstance(fragment))
                    return type.cast(fragment);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<String> titles(Fragment page) {
        RecyclerView list = list(page);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.baseItem_title)).getText().toString());
        return titles;
    }

    private static HomeActivity openMenu(int position) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView menu = home.menuView.findViewById(R.id.listView);
        // The click passes no row view and uses the position as both position and id; idling then
        // runs the resulting fragment transaction.
        menu.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void filmTheatreMenuEntryShowsTodaysShowsAndAllShows() throws Exception {
        HomeActivity home = openMenu(1);
        ViewPager pager = tabs(home, R.id.mainContent);

        assertEquals("Zeiten", pager.getAdapter().getPageTitle(0));
        assertEquals("Vorführungen", pager.getAdapter().getPageTitle(1));
        // the date list: the film shown today, with its time
        DatePickerListFragment times = page(home, DatePickerListFragment.class);
        assertEquals(Arrays.asList("Sternenhimmel"), titles(times));
        // findViewById returns the first match in the view tree, so this is the first row's tag
        // holder, whose first tag is the show time.
        ViewGroup tags = list(times).findViewById(R.id.baseItem_tagsHolder);
        assertEquals("20:00", ((TextView) tags.getChildAt(0)).getText().toString());
        // the shows: each film once
        assertEquals(Arrays.asList("Sternenhimmel", "Tiefsee"), titles(page(home, ListFragment.class)));
    }

    @Test
    public void aShowWithoutADateLeavesTodaysTimesAsTheyAre() throws Exception {
        // Wraps the dispatcher from setUp, so TODAY is already replaced when, for the shows
        // request only, an entry with no date and a numeric description is inserted after the
        // body's first opening bracket.
        final Dispatcher dated = api.server.getDispatcher();
        api.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse response = dated.dispatch(request);
                return !request.getPath().contains("filmtheatre/shows") ? response : response.setBody(response.getBody().readUtf8()
                        .replaceFirst("\\[", "[{\"nid\": 4, \"name1\": \"Ohne Termin\", \"description\": 12, \"jetticket_id\": 504},"));
            }
        });
        HomeActivity home = openMenu(1);
        tabs(home, R.id.mainContent);
        // The undated show must neither appear among the dated times nor disturb Sternenhimmel's
        // row.
        assertEquals(Arrays.asList("Sternenhimmel"), titles(page(home, DatePickerListFragment.class)));
    }

    @Test
    public void anotherMenuEntryTakesTheFilmTheatresPagesAway() throws Exception {
        HomeActivity home = openMenu(1);
        tabs(home, R.id.mainContent);
        ((ListView) home.menuView.findViewById(R.id.listView)).performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the activity's top-level fragments are checked; fragment.toString() names any page
        // left behind.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
            assertFalse(fragment.toString(), fragment instanceof DatePickerListFragment || fragment instanceof ListFragment);
    }

    @Test
    public void todaysCategoriesOpenTheYearsEventsByMonth() throws Exception {
        HomeActivity home = openMenu(2);
        tabs(home, R.id.mainContent);
        // The today page lists one category per vhsEventSelector entry in the config.
        RecyclerView categories = list(page(home, TodayCategoryFragment.class));
        View year = null;
        // Picks the row by its title; if none matches, year stays null and the click below throws.
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView title = categories.getChildAt(i).findViewById(R.id.baseItem_title);
            if (title.getText().toString().equals("Jahresprogramm"))
                year = categories.getChildAt(i);
        }
        assertEquals(2, categories.getChildCount());
        year.performClick();

        // The started intent is resolved through the package manager, so it must reach
        // GeneralActivity the way the system would route it.
        Intent general = shadowOf(app).getNextStartedActivity();
        assertEquals(GeneralActivity.class.getName(),
                app.getPackageManager().resolveActivity(general, 0).activityInfo.name);
        GeneralActivity events = Robolectric.buildActivity(GeneralActivity.class, general).setup().get();
        tabs(events, R.id.categoryContent);
        // one tab, so no tab bar
        assertEquals(View.GONE, events.findViewById(R.id.categoryContent).findViewById(R.id.tabLayout).getVisibility());

        // twelve months from this one on, this one picked: the events running in it
        MonthPickerListFragment months = page(events, MonthPickerListFragment.class);
        ViewGroup buttons = months.getView().findViewById(R.id.monthPickerButtonHolder);
        assertEquals(12, buttons.getChildCount());
        assertTrue(((ToggleButton) buttons.getChildAt(0)).isChecked());
        assertEquals(Arrays.asList("Dauerausstellung"), titles(months));
    }
}
