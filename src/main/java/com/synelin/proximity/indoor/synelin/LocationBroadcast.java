package com.synelin.proximity.indoor.synelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for location and notification callbacks.
 */

public abstract class LocationBroadcast extends BroadcastReceiver{

    /**
     * This handler is empty, so received intents are not turned into onLocation or onNotification
     * calls here.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

    /* Called with new location data. */
    public abstract void onLocation(LocationResult result);

    /* Called with new notification data. */
    public abstract void onNotification(NotificationResult result);
}
