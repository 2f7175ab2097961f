// Stand-in for com.kontakt.sdk.android.ble.configuration.ScanPeriod of the Kontakt.io Android SDK (not
// served by the registry): how long the radio scans and then rests; RANGING scans without rest.
package com.kontakt.sdk.android.ble.configuration;

public final class ScanPeriod {
    public static final ScanPeriod RANGING = new ScanPeriod(Long.MAX_VALUE, 0);

    private final long activePeriod;
    private final long passivePeriod;

    private ScanPeriod(long activePeriod, long passivePeriod) {
        this.activePeriod = activePeriod;
        this.passivePeriod = passivePeriod;
    }
}
