// Stand-in for org.altbeacon.beacon.BeaconConsumer of the AltBeacon Android Beacon Library (not served
// by the registry): whoever binds to the BeaconManager's scanning service.
package org.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface BeaconConsumer {
    void onBeaconServiceConnect();

    Context getApplicationContext();

    void unbindService(ServiceConnection connection);

    boolean bindService(Intent intent, ServiceConnection connection, int mode);
}
