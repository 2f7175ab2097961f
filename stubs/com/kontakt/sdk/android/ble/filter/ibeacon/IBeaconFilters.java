// Stand-in for com.kontakt.sdk.android.ble.filter.ibeacon.IBeaconFilters of the Kontakt.io Android SDK
// (not served by the registry): ready-made iBeacon filters.
package com.kontakt.sdk.android.ble.filter.ibeacon;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.util.UUID;

public final class IBeaconFilters {
    private IBeaconFilters() {
    }

    /** Lets through only the iBeacons with the given proximity UUID. */
    public static IBeaconFilter newProximityUUIDFilter(final UUID proximityUUID) {
        return new IBeaconFilter() {
            @Override
            public boolean apply(IBeaconDevice device) {
                return proximityUUID.equals(device.getProximityUUID());
            }
        };
    }
}
