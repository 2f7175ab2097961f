// Stand-in for com.kontakt.sdk.android.common.profile.IBeaconDevice of the Kontakt.io Android SDK (not
// served by the registry): an iBeacon the radio saw, as reported to ProximityManager.reportIBeacons().
package com.kontakt.sdk.android.common.profile;

import java.util.UUID;

public interface IBeaconDevice {
    UUID getProximityUUID();
}
