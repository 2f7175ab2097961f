/*
 * Robolectric tests for the indoor map that MapActivity opens. Before each test, loadMapData
 * fetches map info and map data through the Api callbacks, hands both to the NavigationEngine
 * singleton and writes a small PNG where the level plan is looked up. Each test then opens the
 * activity with a list of object ids through openMap and feeds fake beacon scans through hear. The
 * tests check the resulting level, markers, polylines and camera on the GoogleMap. The helpers
 * idle the main looper after each step, so asserts see the updates the fragment posted.
 */
package com.synelin.proximity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.synelin.navi.common.Common;
import com.synelin.navi.engine.NavigationEngine;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.navi.network.Api;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.manager.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The indoor map of MapActivity (useXONavigation): level plan, beacon positioning, route guidance. */
@RunWith(RobolectricTestRunner.class)
public class IndoorNavigationTest {

    /**
     * Configuration JSON applied to ConfigManager before every test; it turns on the beacon-based
     * navigation path that these tests exercise.
     */
    private static final String CONFIG = "{\"useXONavigation\":true,\"map_type\":\"beacon\","
            + "\"xoMapConfig\":{\"config_storedRSSI_max_android\":\"-100\",\"OnlyZoneMode\":false}}";

    /**
     * JUnit builds a new rule instance for each test, so each test gets its own ApiServer, which
     * the Api requests in loadMapData depend on.
     */
    @Rule
    public ApiServer api = new ApiServer();

    private Application app;

    @Before
    public void loadMapData() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The config is set before reset() is called, so the reset already runs with this JSON.
        ConfigManager.getInstance().setConfig(app, CONFIG);
        ConfigManager.getInstance().reset();
        // the map data as the splash's download step fetches it and hands it to the engine
        Common.getInstance().setContext(app).setInstituteId(6).setLang("de");
        // The futures turn the asynchronous Retrofit callbacks into blocking values; a failed
        // request surfaces as an ExecutionException from get.
        final CompletableFuture<MapInfoModel> info = new CompletableFuture<>();
        final CompletableFuture<MapModel> map = new CompletableFuture<>();
        new Api(app).requestMapInfo(new Callback<MapInfoModel>() {
            public void onResponse(Call<MapInfoModel> c, Response<MapInfoModel> r) { info.complete(r.body()); }
            public void onFailure(Call<MapInfoModel> c, Throwable t) { info.completeExceptionally(t); }
        });
        new Api(app).requestMap(new Callback<MapModel>() {
            public void onResponse(Call<MapModel> c, Response<MapModel> r) { map.complete(r.body()); }
            public void onFailure(Call<MapModel> c, Throwable t) { map.completeExceptionally(t); }
        });
        // Each get waits at most 10 seconds and throws TimeoutException otherwise, failing setup
        // before any test runs; the map data is set before the map info.
        NavigationEngine.getInstance().setContext(app)
                .setMapData(map.get(10, TimeUnit.SECONDS))
                .setMapInfo(info.get(10, TimeUnit.SECONDS));
        // the level plan the splash renders to <hash>.png in the cache
        String plan = NavigationEngine.getInstance().getMapInfo().getLevelById("601").getMapHash() + ".png";
        // An 8x8 blank PNG is enough: the name only has to match level 601's map hash so the
        // fragment finds a file in the cache.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), plan))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A Kontakt beacon as the radio ranges it: UUID, major, minor and the 4-letter id as ASCII bytes. */
    private static Beacon ranged(String id, int rssi) {
        // Each character's code becomes two hex digits (all id characters are printable ASCII,
        // 0x20 or above), e.g. "T6a1" gives "0x54366131".
        StringBuilder hex = new StringBuilder("0x");
        for (char c : id.toCharArray()) hex.append(Integer.toHexString(c));
        // The writes below must match, in order and type, what Beacon.CREATOR reads, because a
        // Parcel is read back sequentially.
        Parcel p = Parcel.obtain();
        p.writeInt(4);
        for (String s : new String[]{"f7826da6-4fa2-4e98-8024-bc5b71e0893e", "1", "2", hex.toString()}) p.writeString(s);
        p.writeDouble(1.0);
        // Only the RSSI differs between beacons of one group; the tests vary it to move the
        // computed user position.
        p.writeInt(rssi);
        p.writeInt(-59);
        p.writeString("00:11:22:33:44:55");
        p.writeInt(0x0215);
        p.writeInt(0xfeaa);
        p.writeInt(0);
        p.writeInt(0);
        p.writeInt(0x004c);
        p.writeString("Kontakt");
        p.writeString("kontakt");
        p.writeByte((byte) 0);
        // The position is rewound to 0 so createFromParcel reads from the first written value;
        // recycle then returns the parcel to the pool.
        p.setDataPosition(0);
        Beacon b = Beacon.CREATOR.createFromParcel(p);
        p.recycle();
        return b;
    }

    /** One scan period of the radio: the four beacons of each group (a, b) at the group's RSSI. */
    private void hear(String groups, int... rssi) {
        // Each character of groups names one group with ids T6<group>1 to T6<group>4, e.g. "ab"
        // yields eight beacons; rssi needs at least one entry per group or indexing throws.
        List<Beacon> beacons = new ArrayList<>();
        for (int g = 0; g < groups.length(); g++) {
            for (int i = 1; i <= 4; i++) beacons.add(ranged("T6" + groups.charAt(g) + i, rssi[g]));
        }
        // The looper is idled after reporting, so the positioning updates posted to the main
        // thread finish before the caller asserts.
        BeaconManager.getInstanceForApplication(app).reportBeacons(beacons);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private XOMapNavigationFragment openMap(Integer... objectIds) {
        // The ids travel as an ArrayList extra "data"; openMap() with no ids sends an empty list,
        // i.e. nothing selected.
        Intent intent = new Intent(AppGlobals.MAP_ACTION).putExtra("title", "Karte")
                .putExtra("data", new ArrayList<>(Arrays.asList(objectIds)));
        // setup() drives the activity through create, start and resume; the idle then runs work
        // posted during startup.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its simple class name as tag; if no fragment has that tag, the
        // cast of null yields null.
        return (XOMapNavigationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(XOMapNavigationFragment.class.getSimpleName());
    }

    /**
     * Returns the first marker whose icon has the given drawable resource, skipping markers
     * without an icon, or null when none matches.
     */
    private static Marker markerWithIcon(GoogleMap map, int drawable) {
        for (Marker m : map.getMarkers()) {
            if (m.getIcon() != null && m.getIcon().getResourceId() == drawable) return m;
        }
        return null;
    }

    /**
     * Compares positions with LatLng.equals, so only an exact coordinate match counts.
     */
    private static boolean hasMarkerAt(GoogleMap map, LatLng position) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().equals(position)) return true;
        }
        return false;
    }

    // the level graph's corridor vertices and the exhibit (api/de/institutes/6)
    private static final LatLng V0 = new LatLng(47.00005, 8.00005), V1 = new LatLng(47.00005, 8.0002),
            V2 = new LatLng(47.00005, 8.00035), V3 = new LatLng(47.00015, 8.0002), V4 = new LatLng(47.00015, 8.00035),
            STAIRS = new LatLng(47.00015, 8.00005), LOCO = new LatLng(47.00016, 8.00036);

    /**
     * Collects each polyline's points in the map's polyline order; the tests compare whole lists,
     * so both that order and the point order within each line matter.
     */
    private static List<List<LatLng>> route(GoogleMap map) {
        List<List<LatLng>> lines = new ArrayList<>();
        for (Polyline line : map.getPolylines()) lines.add(line.getPoints());
        return lines;
    }

    @Test
    public void takeMeDrawsTheRouteAlongTheLevelGraphAndFollowsTheUser() {
        XOMapNavigationFragment fragment = openMap(7001);
        GoogleMap map = fragment.viewController().getMap();
        assertEquals("7001", fragment.getNavigationHelper().getSelectedObject().id);
        // No polyline exists before any beacon is heard, because a route needs a user position to
        // start from.
        assertTrue(map.getPolylines().isEmpty());

        // One scan of group a at -76 places the user, which draws a route to the selected exhibit
        // 7001.
        hear("a", -76);

        // from the user to the nearest corridor point, along the corridors, to the exhibit (the corridor 1-2 ends at 2)
        assertEquals(Arrays.asList(Arrays.asList(V0, V1), Arrays.asList(V1, V3), Arrays.asList(V3, V4),
                Arrays.asList(userAt(fragment), V0), Arrays.asList(V4, LOCO)), route(map));

        // the user walks east: the a beacons fade, the b beacons come close; the route starts again from there
        hear("ab", -90, -70);

        // After the second scan the user lies east of 8.00028, past V1 (8.0002) toward V2
        // (8.00035), so the route now joins the corridors at V2 instead of V0.
        assertTrue(userAt(fragment).longitude > 8.00028);
        assertEquals(Arrays.asList(Arrays.asList(V2, V1), Arrays.asList(V1, V3), Arrays.asList(V3, V4),
                Arrays.asList(userAt(fragment), V2), Arrays.asList(V4, LOCO)), route(map));
    }

    @Test
    public void aRouteToAnotherLevelLeadsToTheStairsOnTheUsersLevel() {
        // Exhibit 7002 lies on level 602, so the map opens on that level, not on the user's level.
        XOMapNavigationFragment fragment = openMap(7002);
        GoogleMap map = fragment.viewController().getMap();

        hear("a", -76);

        // the map shows the zeppelin's level: the user, one level below, is not drawn, nor is a route
        assertEquals("602", fragment.getNavigationHelper().getCurrentLevelId());
        // The user marker uses the red_circle drawable; it stays absent because the user is
        // located on a different level from the one shown.
        assertNull(markerWithIcon(map, R.drawable.red_circle));
        assertTrue(map.getPolylines().isEmpty());

        // Clicking "my position" switches the map to the user's level 601, where the marker
        // appears.
        fragment.getView().findViewById(R.id.myPos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("601", fragment.getNavigationHelper().getCurrentLevelId());
        assertNotNull(markerWithIcon(map, R.drawable.red_circle));

        hear("ab", -90, -70);
        // With the target on another level, the route ends at STAIRS on the user's level and does
        // not continue to the exhibit.
        assertEquals(Arrays.asList(Arrays.asList(V2, V1), Arrays.asList(V1, V0), Arrays.asList(V0, STAIRS)), route(map));
    }

    @Test
    public void aTourStopOnTheLevelShownComesIntoViewWhileARouteIsShown() {
        // Two ids make a tour of two stops, 7001 first and 7003 second.
        XOMapNavigationFragment fragment = openMap(7001, 7003);
        GoogleMap map = fragment.viewController().getMap();
        hear("a", -76);
        assertFalse(route(map).isEmpty());

        // the tour's second stop, on the same level: the route leads to it and the map moves to it
        ((ViewPager) fragment.getView().findViewById(R.id.itemsPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7003", fragment.getNavigationHelper().getSelectedObject().id);
        assertEquals(new LatLng(47.00004, 8.0002), map.getCameraPosition().target);
    }

    private static LatLng userAt(XOMapNavigationFragment fragment) {
        // Reads the engine's computed user location as the fragment holds it, for comparison with
        // route endpoints.
        IMapLocation user = fragment.getNavigationHelper().getUserPosition();
        return new LatLng(user.getLat(), user.getLng());
    }

    @Test
    public void showsTheLevelAndPlacesTheUserFromTheBeaconsHeard() {
        // No ids are passed, so only the level and its markers are shown.
        XOMapNavigationFragment fragment = openMap();
        GoogleMap map = fragment.viewController().getMap();

        assertEquals("601", fragment.getNavigationHelper().getCurrentLevelId());
        // the white ground and the level plan centred on the level
        assertEquals(2, map.getGroundOverlays().size());
        LatLng plan = map.getGroundOverlays().get(1).getPosition();
        assertEquals(47.0001, plan.latitude, 1e-9);
        assertEquals(8.0002, plan.longitude, 1e-9);
        // the "my position" button shows its icon
        assertNotNull(((TextView) fragment.getView().findViewById(R.id.myPos)).getCompoundDrawables()[1]);
        assertTrue(hasMarkerAt(map, LOCO));
        assertNull(markerWithIcon(map, R.drawable.red_circle));

        hear("a", -76);

        // Hearing group a at -76 puts the user at about 47.00006, 8.00006 on level 601, checked to
        // within 1e-7 degrees.
        Marker user = markerWithIcon(map, R.drawable.red_circle);
        assertNotNull(user);
        assertEquals(47.00006, user.getPosition().latitude, 1e-7);
        assertEquals(8.00006, user.getPosition().longitude, 1e-7);
        assertEquals("601", fragment.getNavigationHelper().getUserPosition().getLevelId());
    }
}
