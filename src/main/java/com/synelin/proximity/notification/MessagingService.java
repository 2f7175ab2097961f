package com.synelin.proximity.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torroro.framework.util.Prefs;

import org.json.JSONObject;

/**
 * Keeps this device's push token (the Firebase instance id token) in the prefs,
 * for the requests that name the device (event details, event and tag subscriptions),
 * and hands each received push message's data to NotificationClickService.
 */
public class MessagingService extends FirebaseMessagingService {

    public static final String TAG = MessagingService.class.getSimpleName();

    private static final String PREFS_PUSH_TOKEN = "push_token";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, NotificationClickService.class);
        // The data map becomes one JSON object string. NotificationHandler parses it back with
        // JSONObject.
        intent.putExtra("data", new JSONObject(remoteMessage.getData()).toString());
        startService(intent);
    }

    @Override
    public void onNewToken(String token) {
        saveToken(this, token);
    }

    /**
     * Asks Firebase for the current token and stores it.
     */
    public static void refreshToken(final Context context) {
        // Any exception thrown while asking is only logged, and the stored token stays as it was.
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Log.d(TAG, "Get token failed", task.getException());
                                return;
                            }
                            // Runs later, on completion, so refreshToken's caller never sees this
                            // token. Only later reads of the prefs do.
                            saveToken(context, task.getResult().getToken());
                        }
                    });
        } catch (Exception e) {
            Log.d(TAG, "Refresh token exception", e);
        }
    }

    /**
     * @return the stored token; when none is stored yet, the one Firebase already has,
     * otherwise an empty string
     */
    public static String getToken_2(Context context) {
        String token = Prefs.getInstance(context).getString(PREFS_PUSH_TOKEN);
        if (token != null && !token.isEmpty()) {
            return token;
        }

        try {
            Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
            // The task is checked once without waiting. Only a token Firebase already has is
            // returned; otherwise a refresh is started and "" returned, and a later call may find
            // it stored.
            if (task.isSuccessful()) {
                token = task.getResult().getToken();
                saveToken(context, token);
                return token;
            }
        } catch (Exception e) {
            Log.d(TAG, "Get token exception", e);
        }

        refreshToken(context);
        return "";
    }

    private static void saveToken(Context context, String token) {
        // A null or empty token never overwrites a stored one.
        if (token != null && !token.isEmpty()) {
            Prefs.getInstance(context).setString(PREFS_PUSH_TOKEN, token);
        }
    }
}
