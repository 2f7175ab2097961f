// Stand-in for com.kontakt.sdk.android.ble.configuration.ScanMode of the Kontakt.io Android SDK (not
// served by the registry): how eagerly the Bluetooth radio scans.
package com.kontakt.sdk.android.ble.configuration;

public enum ScanMode {
    LOW_LATENCY
}
