/*
 * Routes the user from a notification to EventsActivity. It stores the notification and its event
 * on the application singleton, then starts that activity, or brings it forward, with an
 * open_notification extra. Any exception is logged and dropped.
 */
package com.synelin.proximity.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.synelin.proximity.AppApplication;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.models.NotificationModel;

public class OpenNotificationHandler {


    public static void openNotification(Context context, NotificationModel notificationToOpen) {

        try {
            // A null context falls back to the application object; if that is also null, nothing
            // is opened.
            if (context == null) {
                context = AppApplication.app;
            }

            if(context != null){
                AppApplication.app.notificationToOpen = notificationToOpen;
                AppApplication.app.selectedEventId = notificationToOpen.event.id;
                AppApplication.app.selectedEvent = notificationToOpen.event;
                Intent eventsIntent = new Intent(context, EventsActivity.class);
                eventsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                eventsIntent.putExtra("open_notification", true);

                context.startActivity(eventsIntent);
            }
        } catch (Exception e) {
            Log.d("IZEEE", "Excaption", e);
        }
    }
}
