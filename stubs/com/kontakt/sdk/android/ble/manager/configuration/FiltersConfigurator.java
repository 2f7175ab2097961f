// Stand-in for com.kontakt.sdk.android.ble.manager.configuration.FiltersConfigurator of the Kontakt.io
// Android SDK (not served by the registry): the filters a scanned iBeacon must pass.
package com.kontakt.sdk.android.ble.manager.configuration;

import com.kontakt.sdk.android.ble.filter.ibeacon.IBeaconFilter;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FiltersConfigurator {
    private final List<IBeaconFilter> iBeaconFilters = new CopyOnWriteArrayList<>();

    public FiltersConfigurator iBeaconFilter(IBeaconFilter filter) {
        iBeaconFilters.add(filter);
        return this;
    }

    /** Whether the iBeacon passes every filter set. */
    public boolean accepts(IBeaconDevice device) {
        for (IBeaconFilter filter : iBeaconFilters) {
            if (!filter.apply(device)) {
                return false;
            }
        }
        return true;
    }
}
