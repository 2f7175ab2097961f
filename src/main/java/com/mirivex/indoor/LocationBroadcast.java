/*
 * Base broadcast receiver that reads a type tag from the intent, decodes the JSON payload for that
 * type and passes it to onLocation or onNotification, which subclasses implement.
 */
package com.mirivex.indoor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class LocationBroadcast extends BroadcastReceiver {
    static final String KEY_INTENT = "OYM_INTENT_INDOORLOCATIONBROADCAST";
    static final String KEY_TYPE = "OYM_KEY_JSON_TYPE";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // An intent without the type extra makes the switch on null throw, which is caught
            // below; an unknown type is ignored.
            switch (intent.getStringExtra(KEY_TYPE)) {
                case LocationResult.JSON_TYPE:
                    onLocation(LocationResult.fromIntent(intent));
                    break;
                case "OYM_TYPE_NOTIFICATIONRESULT":
                    onNotification(NotificationResult.fromIntent(intent));
                    break;
            }
        } catch (Exception e) {
            // Parse failures are only logged, so no callback runs for that intent.
            Log.e("ILB", "Problem", e);
        }
    }

    public abstract void onLocation(LocationResult result);

    public abstract void onNotification(NotificationResult result);
}
