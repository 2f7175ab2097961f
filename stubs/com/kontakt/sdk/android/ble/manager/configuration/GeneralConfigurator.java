// Stand-in for com.kontakt.sdk.android.ble.manager.configuration.GeneralConfigurator of the Kontakt.io
// Android SDK (not served by the registry): the scanning options of a ProximityManager.
package com.kontakt.sdk.android.ble.manager.configuration;

import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;

public class GeneralConfigurator {
    private ScanPeriod scanPeriod = ScanPeriod.RANGING;
    private ScanMode scanMode = ScanMode.LOW_LATENCY;
    private long deviceUpdateCallbackInterval = 3000L;

    public GeneralConfigurator scanPeriod(ScanPeriod scanPeriod) {
        this.scanPeriod = scanPeriod;
        return this;
    }

    public GeneralConfigurator scanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
        return this;
    }

    /** How often (ms) the listener is told the iBeacons in sight. */
    public GeneralConfigurator deviceUpdateCallbackInterval(long interval) {
        this.deviceUpdateCallbackInterval = interval;
        return this;
    }
}
