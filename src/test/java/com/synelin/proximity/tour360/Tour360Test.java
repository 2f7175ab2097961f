/*
 * Runs the 360 tour screens in Robolectric against the ApiServer rule. One path goes from the
 * tours fragment to a tour's station list, then to a station detail that is saved as a favourite.
 * Other tests cover the station and satellite buttons, a recommended session opening its
 * programme, a list of stations passed by extra, and a tour that fails to load. Each step builds
 * the next activity from the intent the previous click started, and waits with
 * EventMenuFixture.waitUntil for the asynchronous loads. The @Before method sets shared state on
 * the application singleton that every test reads: an empty config and a selected event whose menu
 * holds tours at index 17.
 */
package com.synelin.proximity.tour360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.db.FavoritesDbHandler;
import com.synelin.proximity.bottombuttons.SatelliteActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.MenuItem;
import com.synelin.proximity.programs.ProgramPlanSubActivity;
import com.synelin.proximity.programs.Stations360Activity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Tour360Test {

    @Rule
    public ApiServer api = new ApiServer();

    private final AppApplication app = AppApplication.app;

    @Before
    public void selectEventWithToursAtMenu17() {
        // The singleton is reset before the new config is set, so config left by an earlier test
        // in the same JVM does not carry over.
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(app, "{}");
        app.selectedEventId = 7;
        app.selectedEvent = new BaseItem();
        app.selectedEvent.submenu = new ArrayList<>();
        // The bound is inclusive, giving 18 menu entries, so indices 16 and 17 both exist for the
        // tests that set their types.
        for (int i = 0; i <= 17; i++) {
            app.selectedEvent.submenu.add(new MenuItem());
        }
        app.selectedEvent.submenu.get(17).type = "tours";
    }

    /**
     * Scrolls the position into view and runs the main looper for 100 ms so the scroll and layout
     * take effect. It then asks the layout manager for the row view, which is null if the row was
     * never laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Throws if the view has no child with that id or the child is not a TextView, so a wrong
     * layout fails the test at this point.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void toursListTheirStationsAndAStationShowsItsDetail() throws Exception {
        // the event's tours menu (as EventsActivity shows it)
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment reads its content type from the arguments, so the Bundle must be set before
        // the transaction adds it.
        Tour360Fragment tours = new Tour360Fragment();
        Bundle args = new Bundle();
        args.putString("contentType", "tours");
        tours.setArguments(args);
        // commitNow attaches the fragment synchronously; with a plain commit, getView() on the
        // next line could still be null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tours).commitNow();
        ViewGroup tabs = tours.getView().findViewById(R.id.tourTabLayout);
        // The tab layout is filled once the tour data has arrived; two tabs are expected.
        EventMenuFixture.waitUntil(() -> tabs.getChildCount() == 2);
        assertEquals("Technologien", ((TextView) tabs.getChildAt(0)).getText().toString());
        RecyclerView list = tours.getView().findViewById(R.id.recyclerView);
        // Idling the main looper lets the RecyclerView lay out its first rows before row() looks
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Spritzgießen", text(row(list, 0), R.id.title));

        // a tour opens its station list
        row(list, 0).findViewById(R.id.tourTechnologyItemLL).performClick();
        // getNextStartedActivity removes the intent from the queue, so later calls in this test
        // see only activities started afterwards.
        Intent tourIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppGlobals.TOUR_ITEM_LIST_ACTION, tourIntent.getAction());
        TourItemListActivity tour = Robolectric.buildActivity(TourItemListActivity.class, tourIntent).setup().get();
        RecyclerView stations = tour.findViewById(R.id.recyclerView);
        // Waits for both the adapter and its two stations, because the adapter may be set before
        // its data arrives.
        EventMenuFixture.waitUntil(() -> stations.getAdapter() != null && stations.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Heißkanal", text(row(stations, 1), R.id.title));
        assertEquals("Halle 2", text(row(stations, 1), R.id.location));

        // a station opens its detail, which can be saved as favourite
        row(stations, 1).findViewById(R.id.tourListItemLL).performClick();
        Intent stationIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(AppGlobals.STATION_DETAIL_ACTION, stationIntent.getAction());
        StationDetailActivity station = Robolectric.buildActivity(StationDetailActivity.class, stationIntent).setup().get();
        TextView description = station.findViewById(R.id.description);
        EventMenuFixture.waitUntil(() -> description.getText().length() > 0);
        assertEquals("Ein Werkzeug mit beheiztem Verteiler.", description.getText().toString());
        assertEquals("Halle 2", ((TextView) station.findViewById(R.id.imageLocation)).getText().toString());
        station.findViewById(R.id.save).performClick();
        // The saved favourite uses the id "5521" and the type "stations", matching the station
        // opened at position 1 of the list.
        assertTrue(FavoritesDbHandler.isFavorite(app, "5521", "stations"));
    }

    /** Station 5531 (api/tour360): on the map, with a satellite stand and a recommended session. */
    private StationDetailActivity openStation5531() throws InterruptedException {
        // Set before the activity is built, so the detail request for station 5531 goes to the
        // /tour360/ path of the mock server.
        RequestManager.baseUrl = api.server.url("/tour360/").toString();
        Intent intent = new Intent(AppGlobals.STATION_DETAIL_ACTION)
                .putExtra("contentId", "5531").putExtra("contentType", "stations");
        StationDetailActivity station = Robolectric.buildActivity(StationDetailActivity.class, intent).setup().get();
        // The find-us button becoming visible is taken as the sign that the station detail has
        // loaded.
        EventMenuFixture.waitUntil(() -> station.findViewById(R.id.findUs).getVisibility() == View.VISIBLE);
        return station;
    }

    @Test
    public void theStationsAndTheSatellitesButtonsReadTheirLabels() throws Exception {
        StationDetailActivity station = openStation5531();
        // The window's decor view is passed as the root, so text() searches the whole activity
        // layout.
        assertEquals("Hier finden Sie uns", text(station.getWindow().getDecorView(), R.id.findUs));
        assertEquals("Satellit", text(station.getWindow().getDecorView(), R.id.satellite));
        assertEquals("Merken", text(station.getWindow().getDecorView(), R.id.save));
        assertEquals("Teilen", text(station.getWindow().getDecorView(), R.id.share));

        station.findViewById(R.id.satellite).performClick();
        // The satellite click only queues an intent; the activity is built from it by hand, as in
        // the other tests.
        SatelliteActivity satellite = Robolectric.buildActivity(SatelliteActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        EventMenuFixture.waitUntil(() -> satellite.findViewById(R.id.findUs).getVisibility() == View.VISIBLE);
        assertEquals("Hier finden Sie uns", text(satellite.getWindow().getDecorView(), R.id.findUs));
    }

    @Test
    public void aRecommendedSessionOpensItsProgrammeInTheSelectedEvent() throws Exception {
        // Gives the selected event a "programs" menu entry before the station opens, which the
        // recommended-session path in this test depends on.
        app.selectedEvent.submenu.get(16).type = "programs";
        StationDetailActivity station = openStation5531();
        RecyclerView sessions = station.findViewById(R.id.subItemsRecyclerView);
        assertEquals("Keynote", text(row(sessions, 0), R.id.title));

        // Clicks the whole row view, not a child layout, as the session rows take the click on
        // their root.
        row(sessions, 0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppGlobals.PROGRAM_PLAN_SUB_ACTION, next.getAction());
        ProgramPlanSubActivity programme = Robolectric.buildActivity(ProgramPlanSubActivity.class, next).setup().get();
        TextView description = programme.findViewById(R.id.description);
        EventMenuFixture.waitUntil(() -> description.getText().length() > 0);
        assertEquals("Zum Auftakt.", description.getText().toString());
        // The error view being GONE shows the programme detail loaded without failing.
        assertEquals(View.GONE, programme.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void programsStations360ListOpensAStation() {
        // what a program's "360" button starts when the program has several stations
        ArrayList<BaseItem> list = new ArrayList<>();
        // Two stations with ids 5521 and 5522; each title is built from the id, so position 1
        // reads "Station 5522".
        for (int id : new int[]{5521, 5522}) {
            BaseItem station = new BaseItem();
            station.id = id;
            station.type = "stations";
            station.title = "Station " + id;
            list.add(station);
        }
        // The ArrayList goes into the intent as a Serializable extra under "stations", which the
        // activity reads back.
        Intent intent = new Intent("com.synelin.ikv.STATIONS_360").putExtra("stations", list);
        Stations360Activity activity = Robolectric.buildActivity(Stations360Activity.class, intent).setup().get();
        RecyclerView stations = activity.findViewById(R.id.recyclerView);
        assertEquals("Station 5522", text(row(stations, 1), R.id.title));

        row(stations, 1).findViewById(R.id.tourListItemLL).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppGlobals.STATION_DETAIL_ACTION, next.getAction());
        // The int id 5522 comes back as the string "5522" in the contentId extra.
        assertEquals("5522", next.getStringExtra("contentId"));
    }

    @Test
    public void tourThatCannotBeLoadedShowsTheErrorWithReload() throws Exception {
        // The test expects this content id to fail to load, since it then waits for the error
        // view.
        Intent intent = new Intent(AppGlobals.TOUR_ITEM_LIST_ACTION)
                .putExtra("contentId", "404").putExtra("contentType", "technologies");
        TourItemListActivity tour = Robolectric.buildActivity(TourItemListActivity.class, intent).setup().get();
        View error = tour.findViewById(R.id.error);
        EventMenuFixture.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tour.findViewById(R.id.loading).getVisibility());

        // The reload click is checked without waiting: it hides the error and shows the loading
        // view at once, before any new answer arrives.
        tour.findViewById(R.id.tvReload).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, tour.findViewById(R.id.loading).getVisibility());
    }
}
