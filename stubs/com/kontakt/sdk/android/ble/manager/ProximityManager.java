// Stand-in for com.kontakt.sdk.android.ble.manager.ProximityManager of the Kontakt.io Android SDK (not
// served by the registry; the real one scans with the Bluetooth radio of a device). connect() reaches
// its scanning service, which runs in this process, at once; the iBeacons the radio would see are handed
// to reportIBeacons(), which passes those that pass the filters to the listener while scanning.
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.configuration.FiltersConfigurator;
import com.kontakt.sdk.android.ble.manager.configuration.GeneralConfigurator;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.util.ArrayList;
import java.util.List;

public class ProximityManager {
    private final GeneralConfigurator configuration = new GeneralConfigurator();
    private final FiltersConfigurator filters = new FiltersConfigurator();
    private IBeaconListener iBeaconListener;
    private boolean connected;
    private boolean scanning;

    ProximityManager(Context context) {
    }

    public GeneralConfigurator configuration() {
        return configuration;
    }

    public FiltersConfigurator filters() {
        return filters;
    }

    public void setIBeaconListener(IBeaconListener listener) {
        this.iBeaconListener = listener;
    }

    public void connect(OnServiceReadyListener listener) {
        connected = true;
        if (listener != null) {
            listener.onServiceReady();
        }
    }

    public void disconnect() {
        scanning = false;
        connected = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Starts scanning once connected; before that there is no service to scan with. */
    public void startScanning() {
        if (!connected) {
            throw new IllegalStateException("ProximityManager is not connected: call connect() first");
        }
        scanning = true;
    }

    public void stopScanning() {
        scanning = false;
    }

    /** What the radio saw in one scan: the iBeacons that pass the filters go to the listener. */
    public void reportIBeacons(List<IBeaconDevice> scanned) {
        IBeaconListener listener = iBeaconListener;
        if (!scanning || listener == null) {
            return;
        }
        List<IBeaconDevice> passed = new ArrayList<>();
        for (IBeaconDevice device : scanned) {
            if (filters.accepts(device)) {
                passed.add(device);
            }
        }
        listener.onIBeaconsUpdated(passed);
    }
}
