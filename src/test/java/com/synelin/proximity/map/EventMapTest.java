/*
 * Checks MapIKVFragment against map data from the ApiServer rule's server: the hall pins, the
 * floor selector's round trip, a level's plan and stand markers, and a level opened from an
 * exhibitor's find-us button. Before each test, loadMapInfo requests the map info through the
 * navigation Api, waits for it, hands it to the NavigationEngine singleton with its map data
 * cleared, and writes a small PNG per level to the cache directory so the fragment finds a plan
 * image for each level. Tests open the map through EventsActivity.selectEvent, get the GoogleMap
 * through getMapAsync, and read its markers and ground overlays; holdTheStandsMapData delays the
 * stands' data with a latch.
 */
package com.synelin.proximity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.synelin.navi.common.Common;
import com.synelin.navi.engine.NavigationEngine;
import com.synelin.navi.model.AreaModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.network.Api;
import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.events.EventMenuFixture;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.exhibitors.ExhibitorsDetailActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.torroro.framework.util.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The event's map (MapIKVFragment): the halls on the map, the floor selector, the level plan with its stands. */
@RunWith(RobolectricTestRunner.class)
public class EventMapTest {

    @Rule
    public ApiServer api = new ApiServer();

    private Application app;

    @Before
    public void loadMapInfo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The config is reset and then loaded empty, and the map's base URL below ends in a slash,
        // as Retrofit needs.
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(app, "{}");
        Prefs.getInstance(app).setBoolean("privacy_confirmed", true);
        RequestManager.baseUrl = api.server.url("/maps/").toString();
        // the halls and levels as the splash loads them (institute 0) and the level plans it renders to the cache
        Common.getInstance().setContext(app).setInstituteId(0).setLang("de");
        // Runs before the navigation Api builds Retrofit, since the platform is picked at first
        // use; with it the callback arrives on the main looper.
        ApiServer.answerOnTheMainThread();
        // The future turns the asynchronous callback into a value; a failed request completes it
        // exceptionally, and info.get() then fails the setup.
        final CompletableFuture<MapInfoModel> info = new CompletableFuture<>();
        new Api(app).requestMapInfo(new Callback<MapInfoModel>() {
            public void onResponse(Call<MapInfoModel> c, Response<MapInfoModel> r) { info.complete(r.body()); }
            public void onFailure(Call<MapInfoModel> c, Throwable t) { info.completeExceptionally(t); }
        });
        EventMenuFixture.waitUntil(info::isDone);
        // Map data is cleared so that later waits for a non-null getMapData() see this test's own
        // load, not one left from an earlier test.
        NavigationEngine.getInstance().setContext(app).setMapData(null).setMapInfo(info.get());
        for (AreaModel area : NavigationEngine.getInstance().getMapInfo().areas) {
            for (LevelModel level : area.levels) {
                // One 8 by 8 PNG per level, named by the level's map hash; the quality 100 is
                // ignored for PNG, which is lossless.
                try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), level.getMapHash() + ".png"))) {
                    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
    }

    private static GoogleMap mapOf(MapIKVFragment fragment) {
        // The map comes through getMapAsync, whose callback runs once the main looper is idled;
        // the result stays null if the map is not ready by then.
        SupportMapFragment map = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.googleMapContent);
        final GoogleMap[] ready = new GoogleMap[1];
        map.getMapAsync(m -> ready[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return ready[0];
    }

    /**
     * Positions, in marker order, of the markers whose icon was built from the given drawable;
     * markers without an icon are skipped.
     */
    private static List<LatLng> pinsWithIcon(GoogleMap map, int drawable) {
        List<LatLng> at = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            if (m.getIcon() != null && m.getIcon().getResourceId() == drawable) at.add(m.getPosition());
        }
        return at;
    }

    private static MapIKVFragment openTheDrawersMap() throws Exception {
        return openTheDrawersMap(Robolectric.buildActivity(EventsActivity.class).setup().get());
    }

    private static MapIKVFragment openTheDrawersMap(EventsActivity activity) throws Exception {
        // Selects event 1740, whose only submenu entry is of type map, with "map" as the second
        // argument.
        activity.selectEvent(new BaseItem("events", new JSONObject("{\"id\":1740,\"title\":\"Messe\","
                + "\"submenu\":[{\"menu_id\":\"hall-map\",\"type\":\"map\",\"title\":\"Hallenplan\"}]}")), "map");
        // Idling commits the fragment transaction; the wait then covers the map fragment being
        // added later as a child.
        shadowOf(Looper.getMainLooper()).idle();
        final MapIKVFragment fragment = (MapIKVFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        EventMenuFixture.waitUntil(() -> fragment.getChildFragmentManager().findFragmentById(R.id.googleMapContent) != null);
        return fragment;
    }

    private static String text(View page, int id) {
        TextView view = page.findViewById(id);
        // A hidden view reads as null, so a test can tell a hidden label from an empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private static BaseItem shownItem(View page) {
        ViewPager pager = page.findViewById(R.id.itemsPager);
        // The shown item is the adapter's item at the pager's current page.
        return ((MapPagerAdapter) pager.getAdapter()).getItems().get(pager.getCurrentItem());
    }

    /** The stands' map data is held back until the returned latch is counted down. */
    private CountDownLatch holdTheStandsMapData() {
        // Requests whose path ends with /map block on the server's thread until the latch opens or
        // 10 seconds pass; after a timeout the request is still answered, so a missed countDown
        // only slows the test.
        final CountDownLatch release = new CountDownLatch(1);
        final Dispatcher files = api.server.getDispatcher();
        api.server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().endsWith("/map")) release.await(10, TimeUnit.SECONDS);
                return files.dispatch(request);
            }
        });
        return release;
    }

    @Test
    public void theDrawersMapShowsTheHallsAndATapSelectsOne() throws Exception {
        // a slow network: the stands' map data comes only after the map has loaded
        final CountDownLatch mapShown = holdTheStandsMapData();
        MapIKVFragment fragment = openTheDrawersMap();
        final GoogleMap map = mapOf(fragment);
        // The two hall pins appear while the stands' data is still held back; releasing it then
        // lets the data reach NavigationEngine.
        EventMenuFixture.waitUntil(() -> map.getMarkers().size() == 2);
        mapShown.countDown();
        EventMenuFixture.waitUntil(() -> NavigationEngine.getInstance().getMapData() != null);

        // each hall at the corner of its first level
        assertEquals(Arrays.asList(new LatLng(48.0, 9.0), new LatLng(48.001, 9.001)), pinsWithIcon(map, R.drawable.pin_info));
        View items = fragment.getView().findViewById(R.id.itemsLayout);
        // The item pager stays hidden until a pin is tapped.
        assertEquals(View.GONE, items.getVisibility());

        // Tapping the second hall pin shows that hall in the pager and raises its marker to
        // z-index 1 while the first stays at 0.
        map.clickMarker(map.getMarkers().get(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals("Halle 2", shownItem(fragment.getView()).title);
        assertEquals(1f, map.getMarkers().get(1).getZIndex(), 0);
        assertEquals(0f, map.getMarkers().get(0).getZIndex(), 0);
    }

    @Test
    public void leavingTheMapBeforeTheStandsMapDataComesIsNoCrash() throws Exception {
        CountDownLatch mapData = holdTheStandsMapData();
        // The screen is torn down while the stands' data is still held, then the data is released;
        // the test passes when that late data still reaches NavigationEngine without an exception.
        ActivityController<EventsActivity> screen = Robolectric.buildActivity(EventsActivity.class).setup();
        openTheDrawersMap(screen.get());
        screen.pause().stop().destroy();
        mapData.countDown();
        EventMenuFixture.waitUntil(() -> NavigationEngine.getInstance().getMapData() != null);
    }

    @Test
    public void theFloorSelectorPicksAHallsLevelAndTheMapShowsItsPlanAndStands() throws Exception {
        MapIKVFragment fragment = openTheDrawersMap();
        final GoogleMap map = mapOf(fragment);
        // Both the hall pins and the stands' data are waited for before the selector is opened.
        EventMenuFixture.waitUntil(() -> map.getMarkers().size() == 2 && NavigationEngine.getInstance().getMapData() != null);
        fragment.getView().findViewById(R.id.floorSelect).performClick();
        // peek leaves the request in the shadow's queue; its intent is the one the result is
        // delivered for below.
        Intent select = shadowOf(fragment.getActivity()).peekNextStartedActivityForResult().intent;
        assertEquals(AppGlobals.FLOOR_SELECTOR_ACTION, select.getAction());

        // the selector lists the halls and the first hall's levels; the user picks Halle 2, then its OG
        MapIKVActivity selector = Robolectric.buildActivity(MapIKVActivity.class, new Intent(select)).setup().get();
        RecyclerView halls = laidOut(selector, R.id.buildingRecyclerView);
        assertEquals(Arrays.asList("Halle 1", "Halle 2"), titles(halls));
        assertEquals(Arrays.asList("EG"), titles(laidOut(selector, R.id.levelRecyclerView)));
        // Tapping the second hall reloads the level list with that hall's EG and OG; the second
        // level, OG, is then picked and confirmed.
        halls.getChildAt(1).performClick();
        RecyclerView levels = laidOut(selector, R.id.levelRecyclerView);
        assertEquals(Arrays.asList("EG", "OG"), titles(levels));
        levels.getChildAt(1).performClick();
        selector.findViewById(R.id.ok).performClick();
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());

        // The result goes back with the same request intent, so it matches the pending request;
        // idling lets the fragment apply the chosen hall and level.
        shadowOf(fragment.getActivity()).receiveResult(select, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        View page = fragment.getView();
        assertEquals("Halle 2", text(page, R.id.buildingText));
        assertEquals("OG", text(page, R.id.floorText));
        // the level plan over the level and its two stands instead of the halls
        assertPlanOfHalle2(map);
        assertEquals(Arrays.asList(new LatLng(48.00105, 9.0011), new LatLng(48.00115, 9.0013)),
                pinsWithIcon(map, R.drawable.poi_location));
        assertTrue(pinsWithIcon(map, R.drawable.pin_info).isEmpty());
    }

    /** The white ground and the plan, both centred on Halle 2's levels. */
    private static void assertPlanOfHalle2(GoogleMap map) {
        // Overlay 0 is taken as the white ground and overlay 1 as the plan, so the order in which
        // the fragment adds them matters; the centre is checked to within 1e-9 degrees.
        assertEquals(2, map.getGroundOverlays().size());
        LatLng plan = map.getGroundOverlays().get(1).getPosition();
        assertEquals(48.0011, plan.latitude, 1e-9);
        assertEquals(9.0012, plan.longitude, 1e-9);
    }

    private static RecyclerView laidOut(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(id);
        // Exact 480 by 800 specs give the list a fixed size, so it binds a child view for each row
        // that fits; idling first lets pending updates reach the adapter.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Rows are read by R.id.title, the title view of the selector's rows.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    @Test
    public void anExhibitorsFindUsShowsItsLevelWithTheExhibitorSelected() throws Exception {
        // Opens exhibitor 1732 through its action, with contentId and contentType extras.
        Intent exhibitor = new Intent(AppGlobals.EXHIBITOR_ACTION).putExtra("contentId", "1732").putExtra("contentType", "exhibitors");
        final ExhibitorsDetailActivity detail = Robolectric.buildActivity(ExhibitorsDetailActivity.class, exhibitor).setup().get();
        // The test waits until the find-us button shows before tapping it.
        EventMenuFixture.waitUntil(() -> detail.findViewById(R.id.findUs).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.findUs).performClick();
        Intent findUs = shadowOf(app).getNextStartedActivity();
        assertEquals(AppGlobals.INDOOR_MAP_ACTION, findUs.getAction());

        // The indoor map is built from the find-us intent; its map fragment sits at
        // fragmentIkvMap, and the two markers waited for are the level's two stands.
        IndoorMapActivity activity = Robolectric.buildActivity(IndoorMapActivity.class, findUs).setup().get();
        final MapIKVFragment fragment = (MapIKVFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentIkvMap);
        EventMenuFixture.waitUntil(() -> fragment.getChildFragmentManager().findFragmentById(R.id.googleMapContent) != null);
        final GoogleMap map = mapOf(fragment);
        EventMenuFixture.waitUntil(() -> map.getMarkers().size() == 2);

        View page = fragment.getView();
        assertEquals("Halle 2", text(page, R.id.buildingText));
        assertEquals("OG", text(page, R.id.floorText));
        assertPlanOfHalle2(map);
        // Stand A keeps the small pin; Stand B, the exhibitor, is shown big, in front and in the pager
        assertEquals(Arrays.asList(new LatLng(48.00105, 9.0011)), pinsWithIcon(map, R.drawable.poi_location));
        // The exhibitor's marker is found by index, not by icon, since its icon is not
        // poi_location.
        Marker standB = map.getMarkers().get(1);
        assertEquals(new LatLng(48.00115, 9.0013), standB.getPosition());
        assertEquals(1f, standB.getZIndex(), 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.itemsLayout).getVisibility());
        assertEquals("Stand B", shownItem(page).title);
    }
}
