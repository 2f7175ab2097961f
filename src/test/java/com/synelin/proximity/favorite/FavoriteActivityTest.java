/*
 * Robolectric tests of the favourites screen for a selected event. Before each test, event 7
 * becomes the selected event with the "exhibition" type, all saved favourites are deleted and an
 * empty config is set. This gives each test a known starting state. The first test saves a station
 * and a speaker and checks the two tabs. It finds the stations page among the child fragments of
 * FavoriteFragment and deletes its only row. The second test switches the event type to a
 * conference and checks that the tab bar is hidden and the empty text shown, even though a station
 * is saved.
 */
package com.synelin.proximity.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Rule
    public ApiServer api = new ApiServer();

    private final AppApplication app = AppApplication.app;

    @Before
    public void selectEvent() {
        // The activity reads the selected event from the shared application object, so each test
        // sets it before building the activity.
        app.selectedEventId = 7;
        app.selectedEvent = new BaseItem();
        app.selectedEvent.event_type = "exhibition";
        // The favourites database outlives a single test, so it is emptied to make the item counts
        // below exact.
        FavoritesDbHandler.deleteAllFavorites(app);
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(app, "{}");
    }

    /**
     * Builds a minimal item with an id, a type and a title. The id is an int here but is compared
     * as a string later, for example 5 becomes "5" in isFavorite.
     */
    private static BaseItem item(int id, String type, String title) {
        BaseItem item = new BaseItem();
        item.id = id;
        item.type = type;
        item.title = title;
        return item;
    }

    @Test
    public void showsSavedItemsAndRemovesADeletedStation() {
        FavoritesDbHandler.addFavorite(app, item(5, "stations", "Engine hall"));
        FavoritesDbHandler.addFavorite(app, item(8, "speakers", "Ada Lovelace"));

        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // Idling the main looper runs the posted fragment transactions and adapter updates before
        // the views are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        // The stations tab comes before the speakers tab, even though both favourites were saved
        // in that same order.
        assertEquals(activity.getString(R.string.stations), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.speakers), tabs.getTabAt(1).getText());

        View stations = null;
        Fragment favorites = activity.getSupportFragmentManager().findFragmentByTag("FavoriteFragment");
        // The tab pages are children of FavoriteFragment's own fragment manager, not of the
        // activity's manager, so they are searched there.
        for (Fragment f : favorites.getChildFragmentManager().getFragments()) {
            if (f instanceof FavoriteStationsFragment) stations = f.getView();
        }
        RecyclerView list = stations.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row only exists once the RecyclerView has laid it out, which the idle above allowed.
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Engine hall", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // the delete button behind the swipe removes the station from the db and the list
        row.findViewById(R.id.clDelete).performClick();
        assertFalse(FavoritesDbHandler.isFavorite(app, "5", "stations"));
        // Deleting the station leaves the speaker favourite in place.
        assertTrue(FavoritesDbHandler.isFavorite(app, "8", "speakers"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, stations.findViewById(R.id.emptyText).getVisibility());
    }

    @Test
    public void conferenceGivesSavedStationsNoTabAndShowsTheEmptyProgramList() {
        // The event type is changed before the activity is built, because the type decides whether
        // tabs appear.
        app.selectedEvent.event_type = "conference_with_key_topics";
        FavoritesDbHandler.addFavorite(app, item(5, "stations", "Engine hall"));

        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        TextView empty = activity.findViewById(R.id.emptyText);
        // The generic no-favourites text shows even with one station saved.
        assertEquals(activity.getString(R.string.You_no_any_favourites_yet), empty.getText().toString());
    }
}
