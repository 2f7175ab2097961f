/*
 * Evaluates each location update against place-bound notifications and sends a local broadcast
 * when one fires. The constructor pairs each Notification with its Place. onLocationUpdate then
 * advances, per wrapper, a state machine on NotificationWrapper's trigger and process flags for
 * nearby (N), enter (E), in/stay (I) and out (O). Enter and leave wait in a processing state for
 * DELAY_TRANSITION before firing, and a finished cycle resets after DELAY_RESET. Places tagged
 * proxibeacons use the distance to their proxi beacon instead. triggerBroadcast checks the
 * notification's targets against the logger's user values before sending a JSON NotificationResult
 * intent.
 */
package com.mirivex.indoor;

import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class LocationServiceNotifications {

    private static final String TAG = "JC-Not";

    /**
     * 8000 ms past the wrapper's lastTimeChanged that a pending enter or leave must wait before it
     * fires.
     */
    private static final long DELAY_TRANSITION = TimeUnit.SECONDS.toMillis(8);
    /**
     * 15 minutes, 900000 ms, after the last trigger before a finished cycle is reset and can fire
     * again.
     */
    private static final long DELAY_RESET = TimeUnit.MINUTES.toMillis(15);

    private boolean isReady;
    private boolean isRetrieving;

    private final DataHandler dataHandler;

    private List<NotificationWrapper> notifications;

    /**
     * Links each notification to its Place by place id. If building a wrapper throws, the error is
     * logged and that notification is skipped, so the list can be shorter than the source.
     */
    LocationServiceNotifications(final DataHandler dataHandler) {
        this.isRetrieving = this.isReady = false;
        this.dataHandler = dataHandler;
        Map<String, Place> map = new HashMap<>();
        for (Place p : this.dataHandler.getPlaces()) {
            map.put(p.getId(), p);
        }
        this.notifications = new ArrayList<>();
        for (Notification n : this.dataHandler.getNotifications()) {
                try {
                    this.notifications.add(new NotificationWrapper(n, map.get(n.place)));
                } catch (Exception e) {
                    Log.e(TAG, "NotificationWrapper cannot be created", e);
                }
        }
        // Set last, so onLocationUpdate does nothing until every wrapper has been built.
        this.isReady = true;
    }

    // State flags of a wrapper: 1 enter, 2 in, 4 out, 8 nearby
    void onLocationUpdate(final LocationResult result) {
        // The logger is required because triggerBroadcast reads user values from it.
        if (!this.isReady || dataHandler.getGo().logger == null || this.notifications == null || this.notifications.size() <= 0) return;
        for (NotificationWrapper nw : this.notifications) {
            if (nw.place.getTags().contains("proxibeacons")) {
                // The place names its proxi beacon by id. A place whose id matches no known proxi
                // beacon is skipped for this update.
                String proxiBeaconId = nw.place.getPropertiesList().get("proxiBeacon");
                ProxiBeacon proxiBeacon = null;
                for (ProxiBeacon p : dataHandler.getProxiBeacons()) {
                    if (p.getId().equals(proxiBeaconId)) {
                        proxiBeacon = p;
                        break;
                    }
                }
                if (proxiBeacon == null) continue;
                float[] distance = new float[3];
                Location.distanceBetween(proxiBeacon.latitude, proxiBeacon.longitude, result.latitude, result.longitude, distance);
                // Within 0.1 m of the proxi beacon, an already triggered N is reset once 15
                // minutes have passed since its last trigger. Otherwise N fires and broadcasts
                // when the location accuracy is below the geometry's radius. Farther away, nothing
                // changes.
                if (distance[0] <= 0.1)
                    if (nw.isTriggered(NotificationWrapper.MASK_N))
                        if (nw.lastTimeTriggered + LocationServiceNotifications.DELAY_RESET < System.currentTimeMillis())
                            nw.reset();
                        else {
                        } else if (result.accuracy < nw.geometry.radius) {
                        nw.trigger(NotificationWrapper.MASK_N);
                        triggerBroadcast(nw);
                    } else {
                    }
            } else if (nw.isProcessing()) {
                // Only one pending transition advances per update, enter before leave. A pending
                // enter fires after DELAY_TRANSITION if the position stays inside on the
                // notification's floor, and is cancelled by leaving or changing floor. A pending
                // leave is cancelled by coming back inside and fires otherwise. Broadcasts go out
                // only for ENTER and LEAVE actions respectively.
                if (nw.isProcessing(NotificationWrapper.MASK_E))
                    if (nw.isInside(result) && result.floorNumber == nw.notification.floorNumber) {
                        if (System.currentTimeMillis() > nw.lastTimeChanged + LocationServiceNotifications.DELAY_TRANSITION) {
                            nw.trigger(NotificationWrapper.MASK_E);
                            if (nw.notification.action == Notification.NotificationAction.ENTER)
                                triggerBroadcast(nw);
                        } else {
                        }
                    } else nw.clearProcess(NotificationWrapper.MASK_E);
                else if (nw.isProcessing(NotificationWrapper.MASK_O))
                    if (nw.isInside(result) && result.floorNumber == nw.notification.floorNumber)
                        nw.clearProcess(NotificationWrapper.MASK_O);
                    else {
                        if (System.currentTimeMillis() > nw.lastTimeChanged + LocationServiceNotifications.DELAY_TRANSITION) {
                            nw.trigger(NotificationWrapper.MASK_O);
                            if (nw.notification.action == Notification.NotificationAction.LEAVE)
                                triggerBroadcast(nw);
                        } else {
                        }
                    }
                else {
                }
            } else if (nw.isTriggered(NotificationWrapper.MASK_N) || !this.checkN(nw, result)) {
                if (nw.isTriggered(NotificationWrapper.MASK_E) || !this.checkE(nw, result)) {
                    if (nw.isTriggered(NotificationWrapper.MASK_O) || !this.checkO(nw, result)) {
                        if (nw.isTriggered(NotificationWrapper.MASK_I) || !this.checkI(nw, result)) {

                            // Reaching here means no stage acted; reset is considered only once
                            // the leave stage has fired.
                            if (!nw.isTriggered(NotificationWrapper.MASK_O))
                                continue;
                            if (nw.lastTimeTriggered + DELAY_RESET < System.currentTimeMillis())
                                nw.reset();
                        }
                    }
                }
            }
        }
    }

    /**
     * Fires the nearby stage as soon as the position is inside on the notification's floor. Only
     * NEARBY notifications broadcast; the others just mark the stage.
     */
    boolean checkN(final NotificationWrapper nw, final LocationResult result) {
        if (result.floorNumber != nw.notification.floorNumber) return false;
        if (nw.notification.action == Notification.NotificationAction.NEARBY) {
            if (nw.isInside(result)) {
                nw.trigger(NotificationWrapper.MASK_N);
                triggerBroadcast(nw);
                return true;
            } else return false;
        } else {
            if (nw.isInside(result)) {
                nw.trigger(NotificationWrapper.MASK_N);
                return true;
            } else return false;
        }
    }

    /**
     * Starts enter processing rather than firing; the processing branch of onLocationUpdate fires
     * it after DELAY_TRANSITION.
     */
    boolean checkE(final NotificationWrapper nw, final LocationResult result) {
        if (result.floorNumber != nw.notification.floorNumber) return false;
        if (nw.isInside(result)) {
            nw.setProcess(NotificationWrapper.MASK_E);
            return true;
        } else return false;
    }

    /**
     * Applies only after enter has fired; being outside or on another floor starts leave
     * processing.
     */
    boolean checkO(final NotificationWrapper nw, final LocationResult result) {
        if (!nw.isTriggered(NotificationWrapper.MASK_E)) return false;
        if (nw.isInside(result) && nw.notification.floorNumber == result.floorNumber)
            return false;
        else {
            nw.setProcess(NotificationWrapper.MASK_O);
            return true;
        }
    }

    /**
     * Applies between enter firing and leave firing, on the notification's floor. For STAY it
     * returns true even while waiting, which holds the chain here. It fires once
     * nw.notification.delay seconds have passed since lastTimeTriggered, e.g. a delay of 30 needs
     * 30000 ms. Other actions mark the stage without a broadcast.
     */
    boolean checkI(final NotificationWrapper nw, final LocationResult result) {
        if (!nw.isTriggered(NotificationWrapper.MASK_E) ||
                nw.isTriggered(NotificationWrapper.MASK_O))
            return false;
        if (result.floorNumber != nw.notification.floorNumber) return false;
        if (nw.notification.action == Notification.NotificationAction.STAY) {
            if (System.currentTimeMillis() > nw.lastTimeTriggered + TimeUnit.SECONDS.toMillis(nw.notification.delay)) {
                nw.trigger(NotificationWrapper.MASK_I);
                triggerBroadcast(nw);
            }
            return true;
        } else {
            nw.trigger(NotificationWrapper.MASK_I);
            return true;
        }
    }

    /**
     * Every target must pass. A mandatory key with no user value, or a present value that fails
     * checkValue, cancels the broadcast; absent optional keys are ignored.
     */
    private void triggerBroadcast(final NotificationWrapper notification) {

        for (Map.Entry<String, Values.Notification.Targets> target : notification.notification.targets.entrySet()) {
            Values.Settings.UserValue value = dataHandler.getGo().logger.getStatsProp(target.getKey());
            if (value == null&& target.getValue().mandatory) {
                Log.w(TAG, "Mandatory field " + target.getKey() + " missing");
                return;
            }
            if(value != null&& !target.getValue().checkValue(value)) {
                Log.w(TAG, "Field " + target.getKey() + " not fulfilled");
                return;
            }
        }

        // The result goes out as Jackson JSON in an intent extra through LocalBroadcastManager, so
        // only receivers registered in this app process get it. Failures are logged, not thrown.
        try {
            Intent intent = new Intent("OYM_INTENT_INDOORLOCATIONBROADCAST");
            NotificationResult result = new NotificationResult(notification);
            intent.putExtra("OYM_JSON_NOTIFICATIONRESULT", JSON.mapper.writeValueAsString(result));
            intent.putExtra("OYM_KEY_JSON_TYPE", "OYM_TYPE_NOTIFICATIONRESULT");
            LocalBroadcastManager.getInstance(dataHandler.getGo().context).sendBroadcast(intent);

        } catch (Exception e) {
            Log.e(TAG, "Exception while triggering: ", e);
        }
    }

}
