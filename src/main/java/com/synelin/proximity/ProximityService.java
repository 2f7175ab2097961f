/*
 * Runs a long-lived Android service that scans for iBeacons carrying the app's proximity UUID
 * through the Kontakt ProximityManager, and reports Bluetooth and location state to the app as
 * broadcasts. onCreate configures the manager and registers a receiver for Bluetooth state
 * changes. onStartCommand starts scanning only when the adapter is enabled, and on Android 6 and
 * above the location provider as well. The receiver then stops or restarts scanning as Bluetooth
 * goes off or on, while the shared isRunning flag keeps repeated start commands from reconnecting.
 */
package com.synelin.proximity;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.filter.ibeacon.IBeaconFilters;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory;
import com.torroro.framework.util.LocManager;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.manager.ConfigManager;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ProximityService extends Service {
    /**
     * Sent as the msgType extra of the broadcast built by sendMsg.
     */
    public static final int BLE_OFF = 0; //if BT is off
    public static final int BLE_ON = 1; //if BT is on

    public static final int LOCATION_OFF = 2; //if location service is off, only Android 6 and above
    public static final int ALL_OFF = 3; //if BT and location service are off

    private ProximityManager proximityManager;
    /**
     * Set by startScanning and cleared by reset; while true, onStartCommand returns without
     * touching the scanner.
     */
    private boolean isRunning;
    private int RSSI_MIN;

    /**
     * A null default adapter means the device has no Bluetooth hardware at all.
     */
    public static boolean hasBlueTooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init beacon manager
        // Kontakt scanning parameters
        long scanInterval = TimeUnit.SECONDS.toMillis(ConfigManager.getInstance().getConfig(AppApplication.app).beacon_scanning_delay);
        // The configured delay is in seconds, so 3 becomes 3000 ms; zero or a negative value falls
        // back to 5000 ms between device update callbacks.
        scanInterval = (scanInterval > 0) ? scanInterval : 5000;
        RSSI_MIN = Prefs.getInstance(getApplicationContext()).getInt("proximityTrigger", AppGlobals.DEFAULT_RSSI);
        isRunning = false;

        proximityManager = ProximityManagerFactory.create(this);

        // Configure proximity manager basic options
        proximityManager.configuration()
                .scanPeriod(ScanPeriod.RANGING)
                .scanMode(ScanMode.LOW_LATENCY)
                .deviceUpdateCallbackInterval(scanInterval);

        // Only iBeacons with the app's proximity UUID are detected
        proximityManager.filters().iBeaconFilter(IBeaconFilters.newProximityUUIDFilter(UUID.fromString(getApplicationContext().getString(R.string.beacon_uuid))));
        // Registered here and unregistered in onDestroy, so it lives as long as the service.
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // Only the location warning is sent at creation; Bluetooth off is reported only when the
        // receiver sees a state change.
        if (hasBlueTooth()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!LocManager.getInstance(getApplicationContext()).getProviderEnabled()) {
                    sendMsg(LOCATION_OFF);
                }
            }
        }
    }

    private void sendMsg(int msgType) {
        sendMsg(msgType, null);
    }

    private void sendMsg(int msgType, ArrayList<Integer> data) {
        final Intent intent = new Intent(AppGlobals.BLE_MSG);
        intent.putExtra("msgType", msgType);
        // msgData is attached only when a list is given, so receivers must handle its absence.
        if (data != null) {
            intent.putExtra("msgData", data);
        }
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If we get killed, after returning from here, restart
        if (isRunning)
            return START_STICKY;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android 6 and above need to check if location service is on
            // If either is off, no scan starts here; a later Bluetooth STATE_ON broadcast calls
            // startScanning without rechecking location.
            if (BluetoothAdapter.getDefaultAdapter().isEnabled() && LocManager.getInstance(getApplicationContext()).getProviderEnabled()) {
                startScanning();
            }
        } else if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            startScanning();
        }
        return START_STICKY; // run until explicitly stopped.
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service is used only in started mode.
        return null;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed first so a Bluetooth change during teardown cannot restart
        // scanning on the manager that reset is about to drop.
        unregisterReceiver(mReceiver);
        reset();
        super.onDestroy();
    }

    private void startScanning() {
        // A running scan is stopped before reconnecting, and isRunning is set before the
        // asynchronous connect completes.
        if (proximityManager != null && proximityManager.isScanning()) {
            proximityManager.stopScanning();
        }
        isRunning = true;

        // Once proximity manager is connected we can start scanning
        proximityManager.connect(new OnServiceReadyListener() {
            @Override
            public void onServiceReady() {
                proximityManager.startScanning();
            }
        });
    }

    /**
     * Leaves the manager connected and isRunning unchanged, so a later STATE_ON can resume through
     * startScanning.
     */
    private void stopScanning() {
        if (proximityManager != null && proximityManager.isScanning()) {
            proximityManager.stopScanning();
        }
    }

    /**
     * cleanup before service stops
     */
    public void reset() {
        if (proximityManager != null) {
            proximityManager.disconnect();
            proximityManager.setIBeaconListener(null);
            proximityManager = null;
        }
        isRunning = false;
        // Since onDestroy also calls reset, that second call finds the manager already null and
        // only clears the flag and repeats stopSelf.
        stopSelf();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state yields ERROR, which matches neither case and is ignored, as are
                // transitional states such as turning on or off.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        sendMsg(BLE_OFF);
                        stopScanning();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        sendMsg(BLE_ON);
                        startScanning();
                        break;
                }
            }
        }
    };
}
