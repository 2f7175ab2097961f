/*
 * Hands each received intent to the application object on the service's worker thread, then
 * rebroadcasts its extras as "notification_received", restricted to this app's package.
 */
package com.synelin.proximity.notification

import android.app.IntentService
import android.content.Intent
import android.os.IBinder

import com.synelin.proximity.AppApplication

/**
 * A service that handles notification click
 */
class NotificationClickService : IntentService("notification_click_service") {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent != null) {
            AppApplication.app.doOnNotificationReceived(intent)

            ///BROAD CAST EVENT
            val receiveNotificationData = Intent("notification_received")
            receiveNotificationData.putExtras(intent)
            // Setting the package keeps other apps from receiving this broadcast.
            receiveNotificationData.setPackage(packageName)
            sendBroadcast(receiveNotificationData)
        }
    }
}
