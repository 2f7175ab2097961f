/*
 * Replays recorded beacon scans for a demo. A raw JSON log, chosen by the log field, is loaded
 * through RouteRecorder and cut down to its "Beacons" events. Each event's beacons are then passed
 * to the UserNavigationController, one per scheduler tick. The replay position and the pause flag
 * are instance state read by the periodic callback, so togglePause takes effect on the next tick.
 * Two debug helpers write either the same data or an RSSI-to-distance table to the log and then
 * end the process.
 */
package com.synelin.navigation.util;

import android.content.Context;
import android.util.Log;

import com.synelin.navi.engine.IPeriodic;
import com.synelin.navi.engine.Scheduler;
import com.synelin.navigation.beacon.BeaconWrapper;
import com.synelin.navigation.controllers.UserNavigationController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/***
 * FOR DEMO PURPOSES ONLY
 *
 * Runs the beacon data from the file logs periodically and uses to the NavigationController to estimate.
 *
 */
public class DemoRunner {

    private final static String TAG = DemoRunner.class.getSimpleName();

    private UserNavigationController navigationController;
    /**
     * Index of the next event to replay. It is never reset, so calling run again on the same
     * instance resumes from here, or finishes at once if the earlier replay reached the end.
     */
    private int eventIndex = 0;
    private Context ctx;
    /**
     * Resource index passed to StaticDataReader.readRawJson to pick which recorded log is loaded.
     */
    int log = 0;
    private boolean paused = false;

    public DemoRunner(Context ctx, UserNavigationController navigationController) {
        this.navigationController = navigationController;
        this.ctx = ctx;
    }

    /**
     * While paused, ticks still fire but do nothing, so eventIndex stays put and the replay
     * resumes at the same event.
     */
    public void togglePause() {
        paused = !paused;
    }

    /**
     * Logs one row per beacon id, in order of first appearance, with one column per "Beacons"
     * event. For example, a beacon seen at -70 and -72 in two events prints "|-70|-72", and one
     * seen only in the second prints "| 00|-80". Ends the process with status 1.
     */
    public void printDebug() {
        Map<String, List<String>> idToRssis = new LinkedHashMap<>();
        List<RouteRecorder.Event> eventsLog = RouteRecorder.load(StaticDataReader.readRawJson(ctx, log)) ;
        CollectionUtils.filter(eventsLog, new Predicate<RouteRecorder.Event>() {
            @Override
            public boolean evaluate(RouteRecorder.Event event) {
                return "Beacons".equals(event.eventType);
            }
        });
        // The first pass collects every id, so the second pass can give every row the same number
        // of columns.
        for (RouteRecorder.Event event : eventsLog) {
            Collection<Beacon> beacons = RouteRecorder.fromEvent(event);
            for (Beacon beacon : beacons) {
                String id = BeaconWrapper.getKontaktBeaconIdFromBeaconData(beacon);
                if (!idToRssis.containsKey(id)) {
                    idToRssis.put(id, new ArrayList<String>());
                }
            }
        }

        int index = 0;
        for (RouteRecorder.Event event : eventsLog) {
            Collection<Beacon> beacons = RouteRecorder.fromEvent(event);
            //pad every known beacon with a placeholder for this timeframe
            for (String id : idToRssis.keySet()) {
                List<String> rssis = idToRssis.get(id);
                rssis.add(" 00");
            }
            //log all beacon updates in this timframe
            for (Beacon beacon : beacons) {
                String id = BeaconWrapper.getKontaktBeaconIdFromBeaconData(beacon);
                List<String> rssis = idToRssis.get(id);
                // Overwrites this event's placeholder. If an id appears twice in one event, the
                // later RSSI wins.
                rssis.set(index, String.valueOf(beacon.getRssi()));
            }
            index++;
        }

        for (String id : idToRssis.keySet()) {
            List<String> rssis = idToRssis.get(id);
            StringBuffer sb = new StringBuffer("");
            for (String rssi : rssis) {
                sb.append("|");
                sb.append(rssi);
            }
            Log.d(TAG, id + ": " + sb.toString());
        }

        System.exit(1);
    }

    public void printdistancesforrssi() {
        // Logs the computed distance for each integer RSSI from -20 down to -109, then ends the
        // process with status -1.
        for (int i = -20; i > -110; i--) {
            double distance = BeaconWrapper.calcDistanceFromRssi(i, -81);
            Log.d(TAG, i + ": " + distance);
        }
        System.exit(-1);
    }

    public void run() {
        final Scheduler sched = new Scheduler(2000, 1000);
        final List<RouteRecorder.Event> eventsLog = RouteRecorder.load(StaticDataReader.readRawJson(ctx, log)) ;
        CollectionUtils.filter(eventsLog, new Predicate<RouteRecorder.Event>() {
            @Override
            public boolean evaluate(RouteRecorder.Event event) {
                return "Beacons".equals(event.eventType);
            }
        });
        // An empty log starts no scheduler, so nothing is ever fed to the controller.
        if (eventsLog.size() > 0) {
            sched.setPeriodic(new IPeriodic() {
                @Override
                public void execute() {
                    if (!paused) {
                        // Feeds one event per tick. After the last one, the scheduler stops itself
                        // from inside its own callback.
                        if (eventsLog.size() > eventIndex) {
                            RouteRecorder.Event event = eventsLog.get(eventIndex);
                            Collection<Beacon> beacons = RouteRecorder.fromEvent(event);
                            Log.d(TAG, "Event(" + eventIndex + "), beacons found: " + beacons.size() + " beacon(s).");
                            navigationController.feedDemoBeacons(beacons);
                            eventIndex++;
                        } else {
                            Log.d(TAG, "Demo replay finished.");
                            sched.stop();
                        }
                    }
                }
            });
            sched.start();
        } else {
            Log.w(TAG, "Cannot load demo data since its empty.");
        }
    }
}
