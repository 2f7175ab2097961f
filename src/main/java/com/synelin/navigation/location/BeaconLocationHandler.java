/*
 * Turns ranged beacon batches into a map position with a level, and switches the GPS handler on or
 * off depending on how many beacons are known. ON_CREATE binds the shared beacon manager; once its
 * service connects, ranging callbacks (or feedDemoBeacons in demo mode) hand each batch to
 * updateBeacons. That method merges the batch into mBeacons, publishes beacon events, and borrows
 * beacons from lastmBeacons when only one or two are present. With three or more it trilaterates a
 * position, picks a level and holds back level changes for a few updates, then updateMapLocation
 * publishes only changed locations. With fewer than three it turns GPS back on through the
 * controller.
 */
package com.synelin.navigation.location;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.navi.engine.IMetricConverter;
import com.synelin.navi.engine.Triliterator;
import com.synelin.navi.map.SphericalMetricConverter;
import com.synelin.navigation.beacon.Beacons;
import com.synelin.navigation.controllers.UserNavigationController;
import com.synelin.navigation.interfaces.AbstractEventDispatcher;
import com.synelin.navigation.interfaces.IBeaconModelData;
import com.synelin.navigation.interfaces.ILiveBeacon;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.navigation.interfaces.MapLocation;
import com.synelin.proximity.map.XOMapNavigationFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconLocationHandler extends AbstractEventDispatcher implements LifecycleObserver {
    /**
     * Event ids for notifyEventListeners: the map location event carries an IMapLocation, the
     * visible event the raw batch (which may be null), and the beacons event the mBeacons
     * aggregate.
     */
    public final static int EVENT_MAP_LOCATION_UPDATE = 2002;
    public final static int EVENT_VISIBLE_BEACONS_UPDATE = 2001;
    public final static int EVENT_BEACONS_UPDATE = 2003;
    static final String TAG = BeaconLocationHandler.class.getSimpleName();
    /**
     * Foreground scan period in milliseconds, handed to the beacon manager in onCreate.
     */
    static final long BT_SCAN_PERIOD = 1000L;
    static final boolean TEST = false;
    /**
     * beaconReloadBuffer counts consecutive updates with one or two beacons that were topped up
     * from lastmBeacons; changerCounter is read only when isKaslerTest is set.
     */
    private Integer beaconReloadBuffer = 0, changerCounter=0;
    /** Buffer max for level change */
    private static final int LEVEL_BUFFER_MAX = 7;
    /**
     * Counts consecutive updates whose computed level differs from lastLevelID; a change is
     * accepted only once this reaches LEVEL_BUFFER_MAX.
     */
    private int levelBufferCounter=0;
    /**
     * When true, ranging callbacks are ignored and only feedDemoBeacons drives updateBeacons.
     */
    private boolean demoMode=false;
    private boolean isKaslerTest = false;
    IMetricConverter mConverter;
    AppCompatActivity mCtx;
    BeaconManager mBeaconManager;
    Lifecycle mLifecycle;
    /**
     * mBeacons is the working set; lastmBeacons collects every set that reached three beacons and
     * is used to fill gaps when fewer are seen.
     */
    Beacons mBeacons;
    Beacons lastmBeacons;
    /**
     * lastMapLocation is the last published location, used to drop duplicates; lastLatLng and
     * lastLevelID are the last accepted fix, republished while a level change is held back.
     */
    IMapLocation lastMapLocation;
    private LatLng lastLatLng;
    private String lastLevelID;
    private final UserNavigationController controller;

    final IMapLocation testLoc = new MapLocation(47.053544, 8.335246,"7");

    /**
     * Sorts farthest first: a larger distance returns -1, so distances 1.2, 4.0, 2.5 become 4.0,
     * 2.5, 1.2. This order decides the insertion order of the per-level map and therefore which
     * level wins a partial tie in LevelBeaconsCounter.
     */
    Comparator<ILiveBeacon> sortByDistance = new Comparator<ILiveBeacon>() {
        @Override
        public int compare(ILiveBeacon sa1, ILiveBeacon sa2) {
            if (sa1.getDistance() > sa2.getDistance()){
                return -1;
            }else if (sa1.getDistance() < sa2.getDistance()){
                return 1;
            }else{
                return 0;
            }
        }
    };

    /**
     * Fields are assigned before addObserver, because a lifecycle already past CREATED delivers
     * ON_CREATE to a newly added observer at once. Both beacon sets are built from the same model
     * data.
     */
    public BeaconLocationHandler(AppCompatActivity ctx, UserNavigationController controller, Lifecycle lifecycle, IBeaconModelData data) {
        mLifecycle = lifecycle;
        mCtx = ctx;
        this.controller = controller;
        mBeacons = new Beacons(ctx,data);
        lastmBeacons = new Beacons(ctx, data);
        mConverter = new SphericalMetricConverter();

        lifecycle.addObserver(this);
    }

    public Beacons getBeacons(){
        return mBeacons;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        // The null check keeps a repeated ON_CREATE from adding a second parser or binding twice.
        // Binding leads to onBeaconServiceConnect on mBeaconConsumer, which registers the
        // notifiers and starts ranging.
        if (mBeaconManager==null) {
            mBeaconManager = BeaconManager.getInstanceForApplication(mCtx);
            mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25;i:41-44"));

            mBeaconManager.setForegroundScanPeriod(BT_SCAN_PERIOD);

            // activate
            mBeaconManager.bind(mBeaconConsumer);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        // Unbinding routes through mBeaconConsumer.unbindService, which also removes every
        // notifier. mBeaconManager is set only in onCreate, so this relies on ON_CREATE having
        // run.
        mBeaconManager.unbind(mBeaconConsumer);
    }

    public void setDemoMode(boolean b){
        demoMode = b;
    }

    /**
     * Runs a hand-made batch through the same pipeline as ranging; pair it with setDemoMode(true)
     * so real ranging batches do not interleave with it.
     */
    public void feedDemoBeacons(Collection<Beacon> beacons) {
        updateBeacons(beacons);
    }

    /**
     * Copies into a new ArrayList so it can be sorted without touching the collection returned by
     * Beacons.getList.
     */
    public List<ILiveBeacon> toList(Collection<? extends ILiveBeacon> list){
        List<ILiveBeacon> l = new ArrayList<>();
        for (ILiveBeacon b : list) {
            l.add(b);
        }
        return l;
    }

    /**
     * A null batch skips the merge, but both events still fire, the visible event carrying null.
     */
    void updateBeacons(Collection<Beacon> list) {
        if (list!=null) {
            mBeacons.update(list);
        }
        notifyEventListeners(EVENT_BEACONS_UPDATE,mBeacons);
        notifyEventListeners(EVENT_VISIBLE_BEACONS_UPDATE,list);

        // Top-up trace: with one or two beacons and a saved set, the counter goes 0 through 5,
        // merging lastmBeacons each time and ending at 6. The seventh such update sees 6 > 5,
        // resets to 0 without merging, and the next one merges again.
        if (mBeacons.getCount() !=0 && mBeacons.getCount() < 3 && lastmBeacons.getCount() != 0){
            if (beaconReloadBuffer <= 5) {
                mBeacons.addItems(lastmBeacons);
                beaconReloadBuffer++;
            }
            else{
                beaconReloadBuffer=0;
            }
        }

        // Counts topped-up beacons too. From here the beacon fix replaces GPS, the set is saved
        // for later top-ups and the reload counter restarts.
        if (mBeacons.getCount() >= 3){
            if (controller.getGpsLocationHandler().isRequestingLocationUpdates()){
                controller.getGpsLocationHandler().setRequestingLocationUpdates(false);
            }

            lastmBeacons.addItems(mBeacons);
            beaconReloadBuffer=0;

            StringBuffer sb = new StringBuffer("");
            List<ILiveBeacon> beaconsInList = toList(mBeacons.getList());
            Collections.sort(beaconsInList,sortByDistance);
            // Groups beacons by level in sorted order; LinkedHashMap keeps insertion order, so
            // each level's position follows its farthest beacon.
            Map<String, List<ILiveBeacon>> beaconCountOnEachLevels = new LinkedHashMap<>();

            ILiveBeacon minDistBeacon = null;
            ILiveBeacon maxDistBeacon = null;
            for (ILiveBeacon b:beaconsInList){

                if (!beaconCountOnEachLevels.containsKey(b.getLevelId())){
                    beaconCountOnEachLevels.put(b.getLevelId(), new ArrayList<ILiveBeacon>());
                }
                beaconCountOnEachLevels.get(b.getLevelId()).add(b);

                sb.append("(");
                sb.append(b.getId()+", d:"+b.getDistance());
                sb.append(" ["+b.getLat()+","+b.getLng()+"]");
                sb.append(") ");

                if (minDistBeacon==null || b.getDistance() < minDistBeacon.getDistance()){
                    minDistBeacon = b;
                }

                if (maxDistBeacon==null || b.getDistance() > maxDistBeacon.getDistance()){
                    maxDistBeacon = b;
                }
            }

            // Each level is added once, so each total equals that level's group size.
            LevelBeaconsCounter levelBeaconsCounter = new LevelBeaconsCounter();
            for (String l: beaconCountOnEachLevels.keySet()){
                Log.d(TAG, "Level("+l+") beacons: "+beaconCountOnEachLevels.get(l).size());
                levelBeaconsCounter.add(l, beaconCountOnEachLevels.get(l).size());
            }
            Log.d(TAG, "---------------");
            Log.d(TAG,"Beacons, min: "+minDistBeacon.getDistance()+", max: "+maxDistBeacon.getDistance()+", diff: "+(maxDistBeacon.getDistance()-minDistBeacon.getDistance()));

            // Trilaterates from the whole current set with the spherical converter; a null result
            // skips the location update for this cycle while GPS stays off.
            LatLng pos = Triliterator.create()
                    .setMetricConverter(mConverter)
                    .calculateLocation(3, mBeacons.getList());

            if (pos != null){
                Log.d(TAG,"Location "+pos.toString());
                String levelID = null;

                // A level set on the static field of XOMapNavigationFragment overrides the
                // per-level count.
                if (XOMapNavigationFragment.levelWithMostBeacons != null){
                    levelID = XOMapNavigationFragment.levelWithMostBeacons;
                }
                else{
                    levelID = levelBeaconsCounter.getLevelIdWithMostBeacons(mBeacons.getList());
                }

                // Keep the previous level for a few updates before accepting a level change
                if (lastLevelID!=null && !lastLevelID.equals(levelID)){
                    // Trace: lastLevelID "1", new level "2": the next seven such updates raise the
                    // counter to 7 and republish level "1" at the old position; the eighth finds 7
                    // < 7 false, resets to 0 and lets "2" through. A null level is held back the
                    // same way, and an update back on "1" resets the counter.
                    if (levelBufferCounter < LEVEL_BUFFER_MAX){
                        levelBufferCounter++;
                        levelID = lastLevelID;
                        pos = lastLatLng;
                    }
                    else{
                        levelBufferCounter=0;
                    }
                    Log.d("lol","bcnt: "+levelBufferCounter);
                }
                else{
                    levelBufferCounter=0;
                }
                if (isKaslerTest){
                    changerCounter++;
                    if (changerCounter > 20){
                        LatLng test1 = new LatLng(47.496367, 19.039449);
                        lastLevelID = levelID;
                        lastLatLng = pos;
                        updateMapLocation(test1.latitude, test1.longitude, levelID);
                        if (changerCounter > 45){
                            changerCounter=0;
                        }
                        return;
                    }
                }

                // A null level here publishes nothing and leaves lastLevelID and lastLatLng
                // unchanged.
                if (levelID!=null){
                   lastLevelID = levelID;
                   lastLatLng = pos;
                    updateMapLocation(pos.latitude, pos.longitude, levelID);
                }
            }
            Log.d(TAG, "===============");
            
        }
        else{
            // Runs only on the switch to GPS: the saved set and reload counter are cleared once,
            // so a later sighting of one or two beacons gets no top-up from before the gap.
            if (!controller.getGpsLocationHandler().isRequestingLocationUpdates()){
                lastmBeacons.removeAll();
                beaconReloadBuffer=0;
                controller.getGpsLocationHandler().setRequestingLocationUpdates(true);
            }
        }
    }

    /**
     * A location equal to the last published one is dropped, so listeners see only changes; with
     * isKaslerTest every location is published.
     */
    void updateMapLocation(double lat, double lng, String levelID){

        MapLocation loc = new MapLocation(lat,lng,levelID);

        if (isKaslerTest){
            lastMapLocation = loc;
            notifyEventListeners(EVENT_MAP_LOCATION_UPDATE, lastMapLocation);
            return;
        }

        if (lastMapLocation!=null && loc.equals(lastMapLocation))
            return;

        lastMapLocation = loc;
        notifyEventListeners(EVENT_MAP_LOCATION_UPDATE, lastMapLocation);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause(){

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){

    }

    /**
     * Sums beacon counts per level and picks the level to report, breaking full ties by the
     * nearest beacon.
     */
    private static class LevelBeaconsCounter{
        Map<String,Integer> counter;
        public LevelBeaconsCounter(){
            counter = new LinkedHashMap<>();
        }

        /**
         * Returns the beacon with the smallest distance below the starting bound of 1,000,000, or
         * null when the list is empty or no distance is below that bound.
         */
        private ILiveBeacon getNearestBeaconFromBeaconList(Collection<? extends ILiveBeacon> list){
            ILiveBeacon nearestBeacon = null;
            Double lastDist = new Double(1000000);
            for(ILiveBeacon b: list){
                if (b.getDistance() < lastDist){
                    nearestBeacon = b;
                    lastDist = b.getDistance();
                }
            }
            return nearestBeacon;
        }

        public void add(String levelID, int beaconsInArea){
            if (!counter.containsKey(levelID)){
                counter.put(levelID,0);
            }

            // Adds to any earlier total, so repeated calls for one level accumulate.
            counter.put(levelID,counter.get(levelID)+beaconsInArea);
        }

        /**
         * When two or more levels all share one total (A 2, B 2), the nearest beacon's level in
         * the full list wins. Otherwise a strictly greater total wins, so the first inserted level
         * takes a partial tie (A 3, B 3, C 1 gives A). It returns null when the map is empty or
         * every total is 0.
         */
        public String getLevelIdWithMostBeacons(Collection<? extends ILiveBeacon> list){
            int max = 0;
            String levelIDWithMostBeacons = null;
            List<Integer> differentValues = new ArrayList<>();
            for (Integer val:counter.values()){
                if (!differentValues.contains(val)){
                    differentValues.add(val);
                }
            }

            // All values the same, get nearest beacon's level id
            if (counter.keySet().size() >= 2 && differentValues.size() == 1){
                return getNearestBeaconFromBeaconList(list).getLevelId();
            }
            for (String i : counter.keySet()) {
                int val = counter.get(i);
                if (val > max) {
                    max = val;
                    levelIDWithMostBeacons = i;
                }
            }
            return levelIDWithMostBeacons;
        }
    }

    /**
     * Delegates service binding to the activity; once connected, it registers the range and
     * monitor notifiers and starts both for one region.
     */
    private BeaconConsumer mBeaconConsumer = new BeaconConsumer() {
        final String TAG = BeaconConsumer.class.getSimpleName();
        @Override
        public void onBeaconServiceConnect() {
            Log.d(TAG,"Service connect");
            mBeaconManager.addRangeNotifier(new RangeNotifier() {
                @Override
                public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
                    // Ranging batches are dropped in demo mode, leaving feedDemoBeacons as the
                    // only source.
                    if (!demoMode) {
                        updateBeacons(collection);
                    }
                }
            });

            // Monitoring only logs region enter, exit and state.
            mBeaconManager.addMonitorNotifier(new MonitorNotifier() {
                @Override
                public void didEnterRegion(Region region) {
                    Log.d(TAG, "Enter region: "+region.toString());
                }

                @Override
                public void didExitRegion(Region region) {
                    Log.d(TAG, "Exit region: "+region.toString());
                }

                @Override
                public void didDetermineStateForRegion(int i, Region region) {
                    Log.d(TAG, "Determine state for region: "+i+",  region: "+region.toString());
                }
            });

            // Only the first identifier is set; the null identifiers match any value. A failure to
            // start is only logged, and no ranging batches arrive then.
            Region region = new Region("f7826da6-4fa2-4e98-8024-bc5b71e0893e",null,null,null);
            try {
                mBeaconManager.startMonitoringBeaconsInRegion(region);
                mBeaconManager.startRangingBeaconsInRegion(region);
            }catch (Exception e){
                Log.d(TAG,"Start monitoring failed.",e);
            }
        }

        @Override
        public Context getApplicationContext() {
            return mCtx;
        }

        @Override
        public void unbindService(ServiceConnection serviceConnection) {
            // Clearing the notifiers here stops a later bind and connect from registering a second
            // copy of each.
            mCtx.unbindService(serviceConnection);
            if (mBeaconManager!=null) {
                mBeaconManager.removeAllMonitorNotifiers();
                mBeaconManager.removeAllRangeNotifiers();
            }
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
            return mCtx.bindService(intent,serviceConnection,i);
        }
    };
}
