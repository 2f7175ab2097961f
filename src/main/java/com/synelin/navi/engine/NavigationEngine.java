package com.synelin.navi.engine;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.navi.engine.model.LiveBeacon;
import com.synelin.navi.engine.model.UserLocation;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.navigation.interfaces.ILiveBeacon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;

/**
 * The main navigation engine.
 * <pre>
 * --- On every periodic tick the current level and the user location
 * are calculated from the visible beacons, and the registered
 * callback is notified about changes.<br/>
 * </pre>
 */
public class NavigationEngine implements IPeriodic {

    ////////
    // constants and super params

    static final String TAG = NavigationEngine.class.getSimpleName();

    ////////
    // singleton

    private static NavigationEngine _instance = new NavigationEngine();
    /**
     * Eagerly created single instance; the constructor is private, so every caller shares one
     * beacon map, one current level and one listener.
     */
    public static NavigationEngine getInstance() {
        return _instance;
    }

    ////////
    // logging controls

    private boolean debugLog = false;

    ////////
    // others

    /**
     * User calculated location model.
     */
    private UserLocation userLocation = null;

    /**
     * User currently on this level.
     */
    private MapInfoModel.AreaLevel currentLevel;

    /**
     * Previous userLocation.
     */
    private UserLocation lastKnownUserLocation;

    /**
     * Previous currentLevel.
     */
    private MapInfoModel.AreaLevel lastKnownCurrentLevel;

    /**
     * id to beacon data
     */
    private Map<String, ILiveBeacon> visibleBeacons = new LinkedHashMap<>();

    ////////
    // context services, map markers, etc..

    private Context mCtx = null;

    /**
     * The metric converter.
     */
    private IMetricConverter mMetricConverter;

    /**
     * The gross map data.
     */
    private MapModel mapData;

    /**
     * The map levels information.
     */
    private MapInfoModel mapInfo = null;

    ////////////////////////////
    // ENGINE METHODS
    ////////////////////////////

    public NavigationEngine setMetricConverter(IMetricConverter conv) {
        mMetricConverter = conv;
        return this;
    }

    ////////
    // Callback management

    /**
     * Callback interface for engine work.
     */
    public interface INavigationCallback {

        void onAreaLevelFound(MapInfoModel.AreaLevel newLevel);
        void onUserZoning();
        void onUserLocationUpdate(UserLocation newLocation);
    }

    /**
     * Only one listener is held. Registering another replaces it, and removeListener clears it so
     * execute skips all callbacks.
     */
    private INavigationCallback mListener;

    public NavigationEngine removeListener() {
        mListener = null;
        return this;
    }

    public NavigationEngine registerListener(INavigationCallback listener) {
        mListener = listener;
        return this;
    }

    ////////
    // Preconditions and Validation
    private void checkContext () {
        // setContext must be called before updateBeacons and setMapInfo, since both run this check
        // first.
        if (mCtx == null) {
            throw new IllegalStateException("mCtx must be set.");
        }
    }


    ////////
    // instance stuff


    private NavigationEngine() {
    }

    ////////
    // Main properties..

    public NavigationEngine setContext(Context ctx) {
        mCtx = ctx;
        return this;
    }

    public MapInfoModel getMapInfo() {
        return mapInfo;
    }

    /**
     * Get the map data.
     */
    public MapModel getMapData() {
        return mapData;
    }

    /**
     * Picks the level reported by the most visible beacons, e.g. beacons on levels A, A, B give A
     * with count 2. Returns null when no beacon is visible.
     */
    private MapInfoModel.AreaLevel getAreaLevelFromLiveBeacons() {

        Log.d(TAG, "Visible beacons count: " + visibleBeacons.size());
        if (visibleBeacons.size() == 0) {
            return null;
        }

        // figure out the floor and bulding on the current location.

        class Occurence {
            int count;
            String id;

            Occurence(String id, int count) {
                this.id = id;
                this.count = count;
            }
        }

        // levelIds keeps one entry per beacon, duplicates included, for counting; levelSet holds
        // each distinct level once.
        ArrayList<String> levelIds = new ArrayList<>();
        HashSet<String> levelSet = new HashSet<String>();
        List<Occurence> occurances = new ArrayList<>();
        for (ILiveBeacon lb : visibleBeacons.values()) {
            String id = lb.getLevelId();
            levelIds.add (id);
            levelSet.add(id);
        }

        // find level occurences

        for (String currentId : levelSet) {
            int count = 0;
            for (String id : levelIds) {
                // Every visible beacon must report a non-null level id, because equals is called
                // on it.
                if (id.equals(currentId)) {
                    ++ count;
                }
            }
            occurances.add(new Occurence(currentId, count));
        }

        // sort by count, descending

        Collections.sort(occurances, new Comparator<Occurence>() {
            @Override
            public int compare(Occurence lhs, Occurence rhs) {
                // Descending by count. Ties compare equal and the sort is stable, so among tied
                // levels the HashSet iteration order decides, and that order is not defined.
                if (lhs.count > rhs.count) {
                    return -1;
                } else if (lhs.count == rhs.count) {
                    return 0;
                }
                return 1;
            }
        });

        // top one

        String topLevel = occurances.get(0).id;

        // return the level
        return mapInfo.getAreaLevelByLevelId(topLevel);
    }

    ////////
    // ENGINE API

    /**
     * Update visible nearby beacons.
     * @param beacons The beacons currently seen.
     * @return The engine self reference.
     */
    public NavigationEngine updateBeacons(Collection<Beacon> beacons) {

        // mapInfo must also be set when beacons is non-empty, because each beacon id is looked up
        // in it.
        checkContext();

        for (Beacon b : beacons) {
            String id = LiveBeacon.getKontaktBeaconIdFromBeaconData(b);
            // Beacons not defined in the map info are skipped, so they never count toward the
            // level or the location.
            if (!mapInfo.isBeaconDefined(id)) {
                if (debugLog) {
                    Log.d(TAG, "Visible beacon (id:'"+id+"') is not defined in MapInfo.");
                }
                continue;
            }
            // A known beacon is updated in place and keeps its LiveBeacon state. The cast holds
            // because this method only ever stores LiveBeacon values.
            if (visibleBeacons.keySet().contains(id)) {
                ((LiveBeacon) visibleBeacons.get(id)).update(b);
                if (debugLog) {
                    Log.d(TAG, "Updating beacon: " + id);
                }
            }
            else {
                // A new beacon is built from its map definition before receiving its first
                // reading.
                LiveBeacon lb = LiveBeacon.create(id, mapInfo.getBeaconById(id));
                lb.update(b);
                visibleBeacons.put(id, lb);
                if (debugLog) {
                    Log.d(TAG, "New beacon: " + id);
                }
            }
        }  // loop end

        // remove expired beacons (in map object)
        cleanUpExpiredBeacons ();

        // report
        StringBuilder logbeac = new StringBuilder("Visible beacons: ");
        for (String s : visibleBeacons.keySet()) {
            logbeac.append(" (").append(s).append(")");
        }
        if (debugLog) {
            Log.d(TAG, logbeac.toString());
        }
        return this;
    }

    /**
     * Removes the beacons from the visible list, if the beacons are expired.
     */
    private void cleanUpExpiredBeacons() {
        // Entries are removed through the iterator; removing from the map directly inside the loop
        // would throw ConcurrentModificationException. A beacon no longer seen stays visible until
        // isExpired reports true.
        Iterator<Map.Entry<String, ILiveBeacon>> it = visibleBeacons.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ILiveBeacon> entry = it.next();
            if (((LiveBeacon) entry.getValue()).isExpired()) {
                if (debugLog) {
                    Log.d(TAG, "Expired beacon: " + entry.getKey());
                }
                it.remove();
            }
        }
    }

    /**
     * Get the current area level (known by the engine)
     */
    public MapInfoModel.AreaLevel getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Set the map data.
     */
    public NavigationEngine setMapData(MapModel mapData) {
        this.mapData = mapData;
        return this;
    }

    /**
     * Filters the MapModel's object list by removing all objects w/o level.
     * @param model The MapModel.
     */
    private void removeCommonObjectModelsWithoutLevel(MapModel model, String ... typeKeys) {

        if (model == null) {
            return;
        }
        if (model.mapObjects == null) {
            return;
        }
        if (typeKeys == null) {
            return;
        }

        for (String key : typeKeys) {
            // Removes from the model's own lists, so the passed MapModel is changed in place.
            ArrayList<CommonObjectModel> models = (ArrayList) model.mapObjects.get(key);
            if (models == null) {
                continue;
            }
            // Walks backwards so that removing index i does not shift elements still to be
            // visited.
            for (int i = models.size() -1; i >=0; i--){
                CommonObjectModel s = models.get(i);
                if (s.map_level == null || s.map_level.isEmpty()) {
                    models.remove(i);
                }
            }
        }
    }

    /**
     * Set the MapInfoModel.
     */
    public NavigationEngine setMapInfo(MapInfoModel mapInfo) {
        checkContext();

        this.mapInfo = mapInfo;

        // A null map info is stored without postCalculate.
        if (this.mapInfo != null) {
            this.mapInfo.postCalculate();
        }

        return this;
    }

    private boolean updateUserLocation () {
        if (mMetricConverter == null) {
            return false;
        }
        // Needs a converter and at least three visible beacons. Otherwise it returns false and
        // userLocation stays unchanged.
        if (visibleBeacons.size() < 3) {
            return false;
        }
        LatLng latlng = Triliterator.create()
                .setMetricConverter(mMetricConverter)
                .calculateLocation (Triliterator.METHOD_NLLS, visibleBeacons.values());
        if (latlng == null) {
            return false;
        }

        // The previous location is snapshotted only after a successful solve, so
        // lastKnownUserLocation holds the last solved position, not the previous tick's.
        lastKnownUserLocation = (userLocation == null) ? null : userLocation.copy();

        if (userLocation == null) {
            userLocation = new UserLocation();
        }
        // The listener is notified only when updateLatLng returns true.
        return userLocation.updateLatLng(latlng);
    }

    /**
     * Calculates the current level in the map using beacons.
     *
     * @return Boolean if the level has updated
     */
    private boolean updateCurrentLevel() {

        // Copied before overwriting, for the equals check. A tick with no beacons sets
        // currentLevel to null and reports nothing. The next found level then differs from null,
        // so levels A, null, A report A twice.
        lastKnownCurrentLevel = (currentLevel == null) ? null : currentLevel.copy();
        currentLevel = getAreaLevelFromLiveBeacons();

        return (currentLevel != null && !currentLevel.equals(lastKnownCurrentLevel));
    }

    /////////
    //  periodic work
    @Override
    public void execute() {

        Log.i(TAG, "tick-navigation");


        // Catches everything because an exception escaping a task run with scheduleWithFixedDelay
        // cancels all later runs.
        try {
            // The level is updated before the location, so on the same tick the listener sees
            // onAreaLevelFound before onUserLocationUpdate.
            boolean levelUpdated = updateCurrentLevel();
            if (mListener != null && levelUpdated) {
                mListener.onAreaLevelFound(currentLevel);
            }

            boolean updatedLocation = updateUserLocation();
            if (mListener != null && updatedLocation) {
                mListener.onUserLocationUpdate(userLocation);
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "tick-navigation failed", ex);
        }

    }

    ////////
    // Still unclear ones
    private void calculateRouteTo() {

    }

    private void isUserZoning() {

    }

    private void calculateNearestPathElement() {

    }

    private MapInfoModel.AreaLevel getAreaLevelFromGpsLocation(double lat, double lng) {
        return null;
    }
}
