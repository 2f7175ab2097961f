/*
 * Checks under Robolectric that ProximityService's beacon scanner runs only while Bluetooth and
 * location are both on. Each test sets the shadow Bluetooth adapter and the shadow location
 * providers, starts the service through a ServiceController, and reads isScanning from the
 * service's private proximityManager field. Bluetooth changes come as the system's state-change
 * broadcast, and the main looper is idled so the service has reacted before each assertion.
 */
package com.synelin.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.synelin.proximity.manager.ConfigManager;
import com.torroro.framework.util.LocManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The beacon scanning service: it scans while Bluetooth and the location service are on. */
@RunWith(RobolectricTestRunner.class)
public class ProximityServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // ConfigManager is a singleton shared by every test in the process, so each test begins
        // from an empty JSON config.
        ConfigManager.getInstance().setConfig(app, "{}");
        ConfigManager.getInstance().reset();
        // the location settings singleton reads this test's system service
        ReflectionHelpers.setStaticField(LocManager.class, "instance", null);
    }

    /**
     * The scanner is reached by reflection on the field name proximityManager; renaming that field
     * in the service breaks every test here.
     */
    private static boolean scanning(ServiceController<ProximityService> service) {
        return ReflectionHelpers.<ProximityManager>getField(service.get(), "proximityManager").isScanning();
    }

    /**
     * GPS and network providers are switched together, so the service sees location on or off
     * whichever provider it checks.
     */
    private void location(boolean on) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** The user turns Bluetooth on or off in the system settings. */
    private void bluetooth(boolean on) {
        // The adapter's state changes before the broadcast goes out, so the adapter and the
        // broadcast's EXTRA_STATE agree when the service reacts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        // Broadcasts are delivered on the main looper; idling it runs the service's receiver
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followsBluetoothBeingTurnedOnAndOffAndTellsTheScreens() {
        location(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ServiceController<ProximityService> service = Robolectric.buildService(ProximityService.class).create().startCommand(0, 1);
        assertFalse(scanning(service));

        bluetooth(true);
        assertTrue(scanning(service));
        bluetooth(false);
        assertFalse(scanning(service));

        // Only BLE_MSG broadcasts count, with msgType read as -1 where it is missing; exactly
        // BLE_ON then BLE_OFF are expected, so the first start with Bluetooth off must send none.
        List<Integer> messages = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (AppGlobals.BLE_MSG.equals(sent.getAction())) messages.add(sent.getIntExtra("msgType", -1));
        }
        assertEquals(List.of(ProximityService.BLE_ON, ProximityService.BLE_OFF), messages);
        service.destroy();
    }

    @Test
    public void aStartAfterTheLocationServiceIsTurnedOnScans() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        location(false);
        ServiceController<ProximityService> service = Robolectric.buildService(ProximityService.class).create().startCommand(0, 1);
        assertFalse(scanning(service));

        // Turning location on sends no broadcast here; the second start command, with start id 2,
        // is what makes the service check again and scan.
        location(true);
        service.startCommand(0, 2);
        assertTrue(scanning(service));
    }
}
