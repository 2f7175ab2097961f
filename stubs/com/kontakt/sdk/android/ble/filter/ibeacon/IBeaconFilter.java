// Stand-in for com.kontakt.sdk.android.ble.filter.ibeacon.IBeaconFilter of the Kontakt.io Android SDK
// (not served by the registry): decides whether a scanned iBeacon is passed on to the listener.
package com.kontakt.sdk.android.ble.filter.ibeacon;

import com.kontakt.sdk.android.common.profile.IBeaconDevice;

public interface IBeaconFilter {
    boolean apply(IBeaconDevice device);
}
