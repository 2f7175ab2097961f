package com.synelin.navi.engine;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.navi.engine.path.PathUtil;
import com.synelin.navi.engine.path.model.LevelGraph;
import com.synelin.navi.engine.path.model.Node;
import com.synelin.navi.engine.path.model.Vertex;
import com.synelin.navi.fragments.NearestCalculator;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navi.model.MapInfoModel;

/**
 * The user navigator engine.<br/>
 * This is responsible like a 'sub'-navigation operation,
 * while the {@link NavigationEngine} scans the air (for beacons),
 * this engine operates like a service for user related life operations
 * such as
 *<pre>
 * --- wayfinding
 * --- nearest object search
 * --- ...
 * </pre>
 */
public class UserNavigatorEngine implements IUpdateLocation {

    //////
    // constants and super params

    public static final String TAG = UserNavigatorEngine.class.getSimpleName();

    //////
    // others

    public static class Location {

        /**
         * A null levelId marks a GPS fix; a non-null one marks a beacon fix.
         */
        String levelId;
        double lat;
        double lng;

        private Location (double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public static Location createFromGps(double lat, double lng) {
           Location lctn = new Location(lat, lng);
            lctn.levelId = null;
            return lctn;
        }


        public boolean isBeaconLocation() {
            return levelId != null;
        }

        public static Location createFromBeacon(double lat, double lng, String levelId) {
            Location lctn = new Location(lat, lng);
            lctn.levelId = levelId;
            return lctn;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }

        /**
         * Compares only lat and lng, exactly, and ignores levelId. Any non-null argument must be a
         * Location.
         */
        public boolean equals(Object o) {

            if (o == null) {
                return false;
            }

            Location other = (Location) o;
            return (other.getLng() == lng) && (other.getLat() == lat);
        }
    }

    //////////////////////////////////////////////////////////////

    /**
     * The callback interface
     */
    public static interface IUserNavigationCallback {
        void onEnterExitPathFound();
    }

    /**
     * Current user location
     */
    private Location mLocation;

    /**
     * Current user level.
     */
    private MapInfoModel.AreaLevel mLevel;

    /**
     * Callback interface
     */
    private IUserNavigationCallback mListener;

    /**
     * The context object
     */
    private Context mCtx;

    /**
     * The data access interface.
     */
    private IDataAccess mData;

    //////////////////////////////////////////////////////////////

    /**
     * Create an navigator engine instance.
     */
    public UserNavigatorEngine(Context ctx, IDataAccess data) {

        mCtx = ctx;
        mData = data;
    }

    void onLevelChanged () {

    }

    /**
     * Callback to assign the current location
     */
    @Override
    public void onLocationUpdated(Location newLocation) {

        // An equal location is dropped before the level is recomputed. So a new level id at the
        // same coordinates leaves mLevel unchanged.
        if (mLocation != null && mLocation.equals(newLocation)) {
            return;
        }
        mLocation = newLocation;

        // update the map level if necessary
        updateUserCurrentLevel ();
    }

    /**
     * A beacon fix looks the level up by id. A GPS fix looks it up by position and falls back to
     * the default level when none matches.
     */
    private void updateUserCurrentLevel() {

        if (mLocation == null) {
            return;
        }

        // check if location is beacon
        if (mLocation.isBeaconLocation()) {
            mLevel = mData.getMapInfo().getAreaLevelByLevelId(mLocation.levelId);
        }
        // means, location is GPS!
        else {
            MapInfoModel.AreaLevel level =
                    mData.getMapInfo().getAreaLevelByLatLng(mLocation.lat, mLocation.lng);
            mLevel = (level == null) ? mData.getMapInfo().getDefaultAreaLevel() : level;
        }
    }

    /**
     * mLevel and mLocation must be set. Index 0 is the nearest graph result for the user and index
     * 1 for the target; an entry is null when calculate returns false. The calculator is reused,
     * and array initializers run left to right, so each getResult is read before the next
     * calculate.
     */
    public NearestCalculator.Result[] se (CommonObjectModel workTarget) {

        // get the user location
        final Location userLocation = mLocation;

        // get the graph data
        final LevelGraph graph = LevelGraph.getForLevel(mLevel.getLevel());

        NearestCalculator nearestCalculator = new NearestCalculator(graph);

        // calculate
        NearestCalculator.Result[] res = new NearestCalculator.Result[] {

                (nearestCalculator.calculate (userLocation.getLat(), userLocation.getLng()) ? nearestCalculator.getResult() : null),
                (nearestCalculator.calculate (workTarget.getLatLng().latitude , workTarget.getLatLng().longitude) ? nearestCalculator.getResult() : null),
        };

        return res;
    }

    /**
     * Finds a path from the user location to the target object.
     * @param workTarget The target object.
     */
    public Node navigateToObject (CommonObjectModel workTarget) {

        // -- pre

        // position of user
        if (mLevel  == null) {
            // No level yet means no graph to search, so no route.
            return null;
        }

        // get the user location
        final Location currentLocation = mLocation;

        // get the graph data
        final LevelGraph graph = LevelGraph.getForLevel(mLevel.getLevel());

        NearestCalculator nearestCalculator = new NearestCalculator(graph);

        // calculate
        NearestCalculator.Result[] res = new NearestCalculator.Result[] {
                (nearestCalculator.calculate (currentLocation.getLat(), currentLocation.getLng()) ? nearestCalculator.getResult() : null),
                (nearestCalculator.calculate (workTarget.getLatLng().latitude , workTarget.getLatLng().longitude) ? nearestCalculator.getResult () : null),
        };

        // bailing
        if (res[0] == null || res[1] == null) {
            // Either end failing to snap onto the level graph gives no route.
            return null;
        }

        Vertex begin = res[0].nearestPoint;
        Vertex end = res[1].nearestPoint;
        PathUtil pathFinder = new PathUtil();
        // The route runs between the nearest graph vertices, not the exact user and target points.
        Node route = pathFinder.find(graph, begin, end);

        Log.d(TAG, "path found: " + route.getShortestPath());

        return route;
    }

    /**
     * Returns the target point and the user's current location.
     * @param workTarget The target area object.
     */
    public LatLng[] points (CommonObjectModel workTarget) {

        // Order is target first, then user. mLocation must be set.
        UserNavigatorEngine.Location l = mLocation;
        LatLng[] points = new LatLng[] {
                workTarget.getLatLng (),
                new LatLng(l.getLat(), l.getLng())
        };
        return points;
    }


}
