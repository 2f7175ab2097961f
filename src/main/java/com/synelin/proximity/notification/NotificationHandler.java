/*
 * Keeps at most one pending push payload (a JSON string) for an activity and handles it only while
 * the activity is resumed and able to take it. The "notification_received" receiver lives only
 * between onResume and onPause. handleNotification empties the slot first, then parses and loads
 * the event. The resumed flag, shared with the request callback, decides whether the dialog opens
 * or the payload goes back into the slot.
 */
package com.synelin.proximity.notification;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.NotificationModel;

import org.json.JSONObject;

/**
 * Shows the push notifications that reach a resumed activity in a {@link PushDialog}:
 * the data the activity was started with (or given in onNewIntent) and the ones that
 * NotificationClickService broadcasts while it is in front. Tells the application that the
 * activity took the data, so that it does not post the notification itself, and loads the
 * notification's event, which the dialog opens.
 */
public class NotificationHandler implements LifecycleObserver {

    public static final String TAG = NotificationHandler.class.getSimpleName();

    private final AppToolbarActivity activity;

    /**
     * The single pending payload; null means nothing waits, and a newer payload replaces one not
     * yet handled.
     */
    private String notificationData;

    /**
     * True from onResume to onPause.
     */
    private boolean resumed = false;

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a "data" extra are ignored.
            if (intent != null && intent.hasExtra("data")) {
                setNotificationData(intent.getStringExtra("data"));
            }
        }
    };

    public NotificationHandler(AppToolbarActivity activity, String notificationData) {
        this.activity = activity;
        this.notificationData = notificationData;
    }

    /**
     * While paused the payload only waits for the next onResume.
     */
    public void setNotificationData(String notificationData) {
        this.notificationData = notificationData;

        if (resumed) {
            handleNotification();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        resumed = true;
        activity.registerReceiver(notificationReceiver, new IntentFilter("notification_received"));
        handleNotification();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        resumed = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a pause without a matching resume does not crash.
        try {
            activity.unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Receiver was not registered", e);
        }
    }

    private void handleNotification() {
        // When the activity cannot take it now, the payload stays pending and is retried on the
        // next resume or new payload.
        if (notificationData == null || !activity.canHandleNotification()) {
            return;
        }

        // The slot is cleared before parsing and loading, so a payload is handled once and is
        // dropped if either fails.
        String data = notificationData;
        notificationData = null;

        // Sent even when the data later turns out unreadable; setPackage limits it to this app.
        Intent received = new Intent("push_data_received_by_activity");
        received.putExtra("data", data);
        received.setPackage(activity.getPackageName());
        activity.sendBroadcast(received);

        final NotificationModel notificationModel;
        final int eventId;
        try {
            notificationModel = new NotificationModel(new JSONObject(data));
            // A missing or non-numeric event_id ends here, like bad JSON.
            eventId = Integer.parseInt(notificationModel.event_id);
        } catch (Exception e) {
            Log.d(TAG, "Notification data can't be read", e);
            return;
        }

        RequestManager.getEvent(activity.getString(R.string.lang), eventId, MessagingService.getToken_2(activity), activity).run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult result) {
                notificationModel.event = new BaseItem("event", result.getJsonObjectData(), true);

                // If the activity paused during the request, the payload is put back only when no
                // newer one arrived meanwhile.
                if (resumed) {
                    PushDialog.newInstance(notificationModel).show(activity.getSupportFragmentManager(), PushDialog.class.getSimpleName());
                } else if (notificationData == null) {
                    // shown when the activity comes back
                    notificationData = data;
                }
            }

            @Override
            public void onFail(RequestFailResult result) {
                Log.d(TAG, "Event of the notification not loaded: " + result);
            }
        });
    }
}
