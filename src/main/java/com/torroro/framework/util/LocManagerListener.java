/*
 * Callback that LocManager invokes with every location fix it accepts.
 */
package com.torroro.framework.util;

import android.location.Location;

public interface LocManagerListener {
    void onNewLocation(Location location);
}
