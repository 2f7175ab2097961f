// Stand-in for com.kontakt.sdk.android.ble.manager.ProximityManagerFactory of the Kontakt.io Android
// SDK (not served by the registry).
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

public final class ProximityManagerFactory {
    private ProximityManagerFactory() {
    }

    public static ProximityManager create(Context context) {
        return new ProximityManager(context);
    }
}
