/*
 * Callback interface for receiving location results and notification results from the indoor
 * positioning library.
 */
package com.synelin.proximity.map;

import com.mirivex.indoor.LocationResult;
import com.mirivex.indoor.NotificationResult;

public interface IndoorLocationListener {

    void onLocationUpdate(LocationResult locationResult);
    void onNotification(NotificationResult notificationResult);
}
