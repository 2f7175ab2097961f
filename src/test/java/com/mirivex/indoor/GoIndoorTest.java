/*
 * Runs the GoIndoor client under Robolectric against a local GoIndoorServer loaded with a sample
 * building. Before each test startServer launches a fresh server, and connect builds a GoIndoor
 * and pumps the main looper until the connect callback has recorded a result in the shared
 * connection list. The tests then check routing between places, a failed login, and beacon
 * positioning. The location tests bind LocationService by hand, feed synthetic iBeacon
 * advertisements to the adapter's scan callback, and advance the looper clock so that the service
 * can publish positions.
 */
package com.mirivex.indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.mirivex.indoor.server.GoIndoorServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * GoIndoor against its web service stand-in (stubs/com/mirivex/indoor/server): routing between two
 * places and the location service's position from beacon readings.
 */
@RunWith(RobolectricTestRunner.class)
public class GoIndoorTest {

    /**
     * Account and password must match the ones the server is created with; UUID is written into
     * every advertisement that ibeacon builds.
     */
    private static final String ACCOUNT = "museum-workspace";
    private static final String PASSWORD = "secret";
    private static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";

    private final Application app = RuntimeEnvironment.getApplication();
    private GoIndoorServer server;
    private String url;
    /**
     * Holds what the connect callback reports, Boolean.TRUE on success or the exception on
     * failure; JUnit creates a new instance for each test, so it starts empty every time.
     */
    private final List<Object> connection = new ArrayList<>();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        // start returns the base URL that connect passes to the builder, so it must run before any
        // connect.
        server = GoIndoorServer.withSampleBuilding(ACCOUNT, PASSWORD);
        url = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private GoIndoor connect(String password) throws InterruptedException {
        GoIndoor go = new GoIndoor.Builder()
                .setContext(app)
                .setUrl(url)
                .setAccount(ACCOUNT)
                .setPassword(password)
                .setConnectCallback(new ConnectCallback() {
                    public void onConnected() { connection.add(Boolean.TRUE); }
                    public void onConnectFailure(Exception e) { connection.add(e); }
                })
                .build();
        // requests run on AsyncTask threads and answer on the main looper
        for (int i = 0; i < 500 && connection.isEmpty(); i++) {
            // Idling delivers the callbacks posted to the main looper, and the sleep gives
            // background work time to finish; after 500 rounds (at least 5 s) the loop gives up
            // and returns anyway, leaving the caller's connection.get(0) to fail.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return go;
    }

    private static RoutePoint at(Place place) {
        // RoutePoint takes longitude before latitude, then the floor number and the building.
        return new RoutePoint(place.getLongitude(), place.getLatitude(), place.getFloorNumber(), place.getBuilding());
    }

    @Test
    public void loadsTheBuildingAndRoutesBetweenTwoPlaces() throws Exception {
        GoIndoor go = connect(PASSWORD);
        assertEquals(Boolean.TRUE, connection.get(0));
        assertEquals("Museum", go.getBuildings("museum").getName());
        assertEquals(2, go.getBuildings("museum").getFloors().size());

        Route route = go.computeRoute(at(go.getPlace("entrance")), at(go.getPlace("gallery")));

        List<Instruction.InstructionType> steps = new ArrayList<>();
        for (Instruction instruction : route.instructions) steps.add(instruction.instruction);
        assertEquals(java.util.Arrays.asList(Instruction.InstructionType.TURNRIGHT,
                Instruction.InstructionType.UPSTAIRS, Instruction.InstructionType.ARRIVAL), steps);
        // Index 1 is the UPSTAIRS step, which carries the target floor 1; the distance check below
        // allows 3 m either way around 82, that is 79 to 85.
        assertEquals(1, route.instructions.get(1).getFloorNumber());
        // entrance -> hall 22 m, hall -> stairs 22 m, stairs 4.5 m, stairs -> gallery (its middle) 33 m
        assertEquals(82, route.distance, 3);
        // The final route point must lie on floor 1 at the gallery's latitude, to within 1e-6
        // degrees.
        RoutePoint last = route.route.get(route.route.size() - 1);
        assertEquals(1, last.floorNumber);
        assertEquals(go.getPlace("gallery").getLatitude(), last.getLatitude(), 1e-6);
    }

    @Test
    public void aPositionOnAFloorTheRouteDoesNotReachAsksForANewRoute() throws Exception {
        GoIndoor go = connect(PASSWORD);
        Route route = go.computeRoute(at(go.getPlace("entrance")), at(go.getPlace("cafe")));
        Place gallery = go.getPlace("gallery");
        // The position sits at the gallery's coordinates on floor "museum-1", number 1, while the
        // route runs from the entrance to the cafe; the test expects no instruction for it and a
        // request to recompute.
        LocationResult upstairs = new LocationResult(gallery.getLongitude(), gallery.getLatitude(), 3, 1,
                new ArrayList<Double>(), "museum-1", 1, LocationResult.TYPE_BEACON, "Museum", "museum", 0);

        assertNull(route.getRouteInstruction(upstairs));
        assertTrue(route.getProjection(upstairs).isRecomputeRequired);
    }

    @Test
    public void aWrongPasswordFailsToConnect() throws Exception {
        GoIndoor go = connect("wrong");
        // A wrong password must reach the failure callback as a Webservice.WebserviceException and
        // leave no buildings loaded.
        assertTrue(connection.get(0) instanceof Webservice.WebserviceException);
        assertTrue(go.getBuildings().isEmpty());
    }

    /** An iBeacon advertisement of the sample building's uuid. */
    private static byte[] ibeacon(int major, int minor) {
        // Builds a 30-byte advertisement: a fixed header, the 16 UUID bytes at offsets 9 to 24,
        // then major and minor, each big-endian, and a final signed byte.
        byte[] data = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, data, 0, head.length);
        String hex = UUID.replace("-", "");
        // Each pair of hex digits becomes one byte, and the cast keeps values above 0x7F as
        // negative bytes.
        for (int i = 0; i < 16; i++) data[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // The casts keep the low 8 bits, so major 1 gives the bytes 0x00, 0x01.
        data[25] = (byte) (major >> 8); data[26] = (byte) major;
        data[27] = (byte) (minor >> 8); data[28] = (byte) minor;
        data[29] = (byte) -59;
        return data;
    }

    /**
     * Sends three readings from major 1, minors 1 to 3, each weaker than the one before, so beacon
     * 1 is heard strongest.
     */
    private static void hear(BluetoothAdapter.LeScanCallback scan) {
        scan.onLeScan(null, -59, ibeacon(1, 1));   // about 1 m
        scan.onLeScan(null, -70, ibeacon(1, 2));   // about 3.5 m
        scan.onLeScan(null, -75, ibeacon(1, 3));   // about 5.7 m
    }

    private static float meters(LocationResult r, Beacon b) {
        float[] d = new float[1];
        // distanceBetween writes the distance in metres into d[0].
        Location.distanceBetween(r.latitude, r.longitude, b.getLatitude(), b.getLongitude(), d);
        return d[0];
    }

    /** Starts locating as the app does, the system starting the service, and lets the radio hear the beacons twice. */
    private List<LocationResult> locate(GoIndoor go) {
        // The service is created directly, and its binder is registered with the shadow
        // application so that the bindService call from startLocate connects to this instance.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.get().onBind(null));
        final List<LocationResult> positions = new ArrayList<>();
        go.startLocate(new LocationBroadcast() {
            public void onLocation(LocationResult result) { positions.add(result); }
            public void onNotification(NotificationResult result) { }
        });
        // Idling lets startLocate's bind and start requests run; the recorded start intent is then
        // replayed on the controller, because Robolectric does not run a started service on its
        // own.
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);

        // the discovery scan hears beacons, the service looks them up and starts its scan
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // getSingleLeScanCallback requires exactly one registered scan, and it is fetched again
        // before the second hearing because the registered callback changes between the two.
        hear(shadowOf(adapter).getSingleLeScanCallback());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        hear(shadowOf(adapter).getSingleLeScanCallback());
        // Two more seconds of looper time let the service publish a position from the second set
        // of readings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return positions;
    }

    @Test
    public void locationServiceTurnsBeaconReadingsIntoAPositionOnAFloor() throws Exception {
        GoIndoor go = connect(PASSWORD);
        List<LocationResult> positions = locate(go);

        assertEquals(1, positions.size());
        LocationResult position = positions.get(0);
        assertEquals(LocationResult.TYPE_BEACON, position.type);
        assertEquals("museum", position.building);
        assertEquals("museum-0", position.floor);
        assertEquals(0, position.floorNumber);
        // used must be 3, so all three heard beacons count toward the position.
        assertEquals(3, position.used);
        ArrayList<Beacon> beacons = go.getBeacons("museum");
        // The test relies on getBeacons listing the beacons in the same order hear ranks them by
        // signal, nearest first.
        assertTrue(meters(position, beacons.get(0)) < meters(position, beacons.get(1)));
        assertTrue(meters(position, beacons.get(1)) < meters(position, beacons.get(2)));
        go.stopLocate();
    }

    @Test
    public void aBuildingOutlinedWithoutABoxIsLocatedToo() throws Exception {
        // Replaces the default server with one serving a copy of the data files in which the
        // building outline's Box is rewritten as a Polygon.
        server.stop();
        File data = folder.newFolder();
        // basedir falls back to the working directory when unset; every file is copied, and the
        // replacement is applied to its UTF-8 text, leaving files without the Box unchanged.
        for (File file : new File(System.getProperty("basedir", "."), "stubs/com/mirivex/indoor/server/data").listFiles())
            Files.write(new File(data, file.getName()).toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8")
                    .replace("{\"type\": \"Box\", \"coordinates\": [[11.5745, 48.1368], [11.5756, 48.1377]]}",
                            "{\"type\": \"Polygon\", \"coordinates\": [[[11.5745, 48.1368], [11.5756, 48.1368], [11.5756, 48.1377], [11.5745, 48.1368]]]}")
                    .getBytes("UTF-8"));
        server = new GoIndoorServer(data, ACCOUNT, PASSWORD);
        url = server.start();

        assertEquals(1, locate(connect(PASSWORD)).size());
    }

    @Test
    public void theChosenAlgorithmStartsAndAStopBeforeTheServiceConnectsUnbindsIt() throws Exception {
        GoIndoor go = connect(PASSWORD);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocationService.class), service.get().onBind(null));
        LocationBroadcast ignore = new LocationBroadcast() {
            public void onLocation(LocationResult result) { }
            public void onNotification(NotificationResult result) { }
        };
        // The chosen type must reach the service as the OYM_TYPE int extra of the start intent; -1
        // marks a missing extra.
        go.setLocationType(GoIndoor.LOCATION_TYPE_PROJECT);
        go.startLocate(ignore);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoIndoor.LOCATION_TYPE_PROJECT, shadowOf(app).getNextStartedService().getIntExtra("OYM_TYPE", -1));
        go.stopLocate();

        // Stopping straight after starting, without idling the looper, happens before the service
        // connects; stopLocate must still unbind it so that no bound connections remain.
        go.startLocate(ignore);
        go.stopLocate();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
