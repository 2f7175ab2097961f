// Stand-in for com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener of the Kontakt.io Android
// SDK (not served by the registry): told the iBeacons in sight after each scan.
package com.kontakt.sdk.android.ble.manager.listeners;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.util.List;

public interface IBeaconListener {
    void onIBeaconsUpdated(List<IBeaconDevice> iBeacons);
}
