package com.synelin.proximity.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mirivex.indoor.LocationService;
import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The indoor map of MapActivity positioned by GoIndoor (map type neither beacon nor gps, no useXONavigation), and the indoor start with useXONavigation. */
@RunWith(RobolectricTestRunner.class)
public class GoIndoorMapTest {

    private static final String CONFIG = "{\"map_type\":\"indoor\",\"map\":[{\"floor\":\"0\",\"bounds\":[[0,0],[90,40]]},{\"floor\":\"1\",\"bounds\":[[0,0],[90,40]]}]}";

    @Rule
    public ApiServer api = new ApiServer();

    private final Application app = RuntimeEnvironment.getApplication();
    /** An iBeacon advertisement of the sample building's beacon major 1, minor (stubs/.../data/beacons.json). */
    private static byte[] ibeacon(int minor) {
        byte[] data = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, data, 0, head.length);
        String hex = "F7826DA64FA24E988024BC5B71E0893E";
        for (int i = 0; i < 16; i++) data[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        data[26] = 1;
        data[28] = (byte) minor;
        data[29] = (byte) -59;
        return data;
    }

    /** The radio hears b1 (about 1 m), b2 (3.5 m), b3 (5.7 m); then time passes. */
    private void hear(int seconds) {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(null, -59, ibeacon(1));
        scan.onLeScan(null, -70, ibeacon(2));
        scan.onLeScan(null, -75, ibeacon(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Requests run on other threads and answer on the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void takeMeShowsTheBuildingAndTheUserFromGoIndoorAndLeadsToTheExhibit() throws Exception {
        RequestManager.baseUrl = api.server.url("/goindoor-map/").toString();
        ConfigManager.getInstance().setConfig(app, CONFIG);
        ConfigManager.getInstance().reset();
        // as the splash starts it, pointed at the GoIndoor stand-in by the ApiServer rule
        final List<String> connection = new ArrayList<>();
        AppApplication.app.startGoIndoor(new AppApplication.IndoorStart() {
            public void started() { connection.add("started"); }
            public void failed() { connection.add("failed"); }
            public void stopped() { }
        });
        waitFor(() -> !connection.isEmpty());
        assertEquals(Arrays.asList("started"), connection);
        // the location service GoIndoor binds, as the system would start it
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.get().onBind(null));

        // the take-me button of exhibit 1501
        Intent intent = new Intent(AppGlobals.MAP_ACTION).putExtra("title", "Dampflok")
                .putExtra("data", new ArrayList<>(Arrays.asList(1501)));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getSupportFragmentManager().findFragmentByTag(MapNavigationFragment.class.getSimpleName()).getView();
        TextView floor = view.findViewById(R.id.floorText);
        assertEquals("Gebäude wird geladen …", floor.getText().toString());
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.googleMapContent))
                .getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();

        hear(5);   // the discovery scan finds the building's beacons
        hear(2);   // the first position: the building is there
        assertEquals(View.GONE, view.findViewById(R.id.splashLayout).getVisibility());
        hear(2);   // the user's floor with the map's exhibits, the route is computed
        waitFor(() -> view.findViewById(R.id.navigateStop).getVisibility() == View.VISIBLE);
        hear(2);

        assertEquals("Erdgeschoss", floor.getText().toString());
        assertEquals(1, map[0].getTileOverlays().size());
        // the user (about 1 m from beacon b1 at 48.1370, 11.5750) on the corridor, the route along it to the exhibit
        LatLng user = null;
        for (Marker m : map[0].getMarkers()) if (m.getIcon().getBitmap() != null) user = m.getPosition();
        assertEquals(48.13706, user.latitude, 1e-5);
        assertEquals(11.5750, user.longitude, 1e-6);
        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        assertEquals(user.latitude, route.get(0).latitude, 1e-6);
        assertEquals(Arrays.asList(new LatLng(48.1372, 11.5750), new LatLng(48.1372, 11.5747)), route.subList(1, 3));
    }

    @Test
    public void theAlternativeNavigationLocatesAfterTheIndoorStart() {
        ConfigManager.getInstance().setConfig(app, "{\"useXONavigation\":true}");
        ConfigManager.getInstance().reset();

        AppApplication.app.startGoIndoor();
        AppApplication.app.startLocate();
        AppApplication.app.stopLocale();
    }
}
