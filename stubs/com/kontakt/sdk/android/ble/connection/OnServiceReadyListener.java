// Stand-in for com.kontakt.sdk.android.ble.connection.OnServiceReadyListener of the Kontakt.io Android
// SDK (not served by the registry): told when the ProximityManager's scanning service is connected.
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {
    void onServiceReady();
}
