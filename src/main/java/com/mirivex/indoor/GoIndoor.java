package com.mirivex.indoor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * GoIndoor allows you to add localization and navigation features in your Android Application.
 * If you use multiple workspaces, you can handle them with different GoIndoor instances.
 * <p/>
 * <p>In order to build a new GoIndoor, use the builder which holds the
 * constructor.
 * <p/>
 * Example usage:
 * <pre><code>
 * GoIndoor gi = new GoIndoor.Builder()
 *     .setContext(this)
 *     .setUrl(MyUrlAPI)
 *     .setAccount(MyWorkspaceIdentifier)
 *     .setProfile(MyUniqueUserID)
 *     .setPassword(MyPassword)
 *     .setConnectCallback(new ConnectCallback() {
 *          @Override
 *          public void onConnectSuccess() {
 *               // don't forget the call startLocate(LocationBroadcast)
 *          }
 *
 *          @Override
 *          public void onConnectFail() {
 *
 *          }
 *     })
 *     .setDebug(true) // optional
 *     .build();
 * </code></pre>
 * <p/>
 * Inside the defined {@link ConnectCallback}, you can use the instance to
 * start locate or get dataset infos.
 */
public class GoIndoor {

    /**
     * Average location algorithm.
     */
    public static final int LOCATION_TYPE_AVERAGE = 0;
    /**
     * Closest location algorithm.
     */
    public static final int LOCATION_TYPE_CLOSEST = 1;
    /**
     * Projection location algorithm.
     */
    public static final int LOCATION_TYPE_PROJECT = 2;

    /**
     * Source retention only: the annotation marks int parameters that take LOCATION_TYPE_* values,
     * but nothing checks them at runtime. Builder.build() does its own range check;
     * setLocationType(int) does not.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocationAlgorithm {
    }

    /**
     * Never update the database.
     */
    public static final int UPDATE_NO = 0;
    /**
     * Update the database using Wi-Fi connection.
     */
    public static final int UPDATE_WIFI = 1;
    /**
     * Update the database also using cellular connection.
     */
    public static final int UPDATE_MOBILE = 2;

    /**
     * Source retention only: it marks int parameters meant to take UPDATE_NO, UPDATE_WIFI or
     * UPDATE_MOBILE, and nothing enforces this at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UpdatePolicy {
    }

    private static final String EXCEPTION_NO_CONTEXT = "Context is missing";
    private static final String EXCEPTION_NO_URL = "URL is missing";
    private static final String EXCEPTION_NO_USER = "User is missing";
    private static final String EXCEPTION_NO_ACCOUNT = "Account is missing";
    private static final String EXCEPTION_NO_PASSWORD = "Password is missing";
    private static final String EXCEPTION_NO_CONNECT_CALLBACK = "Connect callback is missing";
    private static final String EXCEPTION_TYPE_FORMAT = "Location type is not correct";
    private static final String EXCEPTION_UPDATE_FORMAT = "Location update is not correct";
    private static final String EXCEPTION_ACCOUNT_FORMAT = "Account format is not correct";
    private static final String EXCEPTION_ROUTE_NO_CROSSBUILDING = "Cross building not supported yet";

    private static final String DEFAULT_WS_URL = "https://www.goindoor.co/";
    /**
     * Default minimum interval between database updates: 15 minutes = 900000 ms.
     */
    private static final long DEFAULT_UPDATE_TIME = TimeUnit.MINUTES.toMillis(15);
    /**
     * Default minimum interval between position calculations: 2 seconds = 2000 ms.
     */
    public static final long DEFAULT_LOCATION_REFRESH = TimeUnit.SECONDS.toMillis(2);
    /**
     * Lower bounds for the two setScanForced timeouts. Any value at or below them is replaced by
     * them.
     */
    static final long DEFAULT_FORCE_SCAN_ENABLED = 700;
    static final long DEFAULT_FORCE_SCAN_DISABLED = 300;

    /**
     * Extra keys on the intent that binds and starts LocationService. They carry the refresh
     * interval (long) and the algorithm (int).
     */
    static final String LOCATION_KEY_REFRESH = "OYM_REFRESH";
    static final String LOCATION_KEY_TYPE = "OYM_TYPE";

    private static final String TAG = "GoindoorDebug";

    /**
     * Static, so one value is shared by every GoIndoor in the process. Each construction
     * overwrites it, so the most recently built instance's URL applies to all of them.
     */
    static String url;

    Context context;
    String account;
    String workspace;
    String profile;
    String password;
    ConnectCallback connectCallback;
    int locationType;
    long locationUpdate;
    /**
     * While false, setMinDistanceUpdate, setUpdatePolicy and triggerUpdate do nothing. Their
     * arguments are dropped, not queued.
     */
    boolean isReady = false;

    DataHandler dataHandler;
    boolean isLocationRunning = false;
    boolean isDebug = false;

    /**
     * setScanForced writes this flag. A running location service is told about the change through
     * changeForceStatus.
     */
    boolean isScanForced = false;
    Logger logger;

    /**
     * Private: instances come only from Builder.build(), which has already rejected null and
     * out-of-range arguments.
     */
    private GoIndoor(Context context, String url, String user, String account, String password, ConnectCallback connectCallback,
                     @LocationAlgorithm int locationType, long locationUpdate, boolean isDebug, @UpdatePolicy int updatePolicy,
                     long updateTime) {
        this.context = context;
        GoIndoor.url = url;
        this.profile = user;
        this.account = account;
        // workspace always starts equal to account; both come from Builder.setAccount.
        this.workspace = account;
        this.password = password;
        this.connectCallback = connectCallback;
        this.locationType = locationType;
        this.locationUpdate = locationUpdate;
        this.isDebug = isDebug;
        this.updatePolicy = updatePolicy;
        this.updateTime = updateTime;

        // Created after every field is assigned, so the handler receives a fully populated
        // instance.
        dataHandler = new DataHandler(this);

        // Save a reference to the AssetManager
        Floor.assetManager = context.getAssets();
    }

    /**
     * Builder to create {@link GoIndoor} instances.
     * <br/>
     * <p>Example usage:</p>
     * <pre><code>
     * GoIndoor goIndoor = new GoIndoor.Builder()
     *     .setContext(this)
     *     .setUrl(MyUrlAPI)
     *     .setAccount(MyWorkspaceIdentifier)
     *     .setProfile(MyUniqueUserID)
     *     .setPassword(MyPassword)
     *     .setConnectCallback(new ConnectCallback() {
     *          @Override
     *          public void onConnectSuccess() {
     *               // don't forget the call startLocate(LocationBroadcast)
     *          }
     *
     *          @Override
     *          public void onConnectFail() {
     *
     *          }
     *     })
     *     .setDebug(true) // optional
     *     .build();
     * </code></pre>
     * <p>
     * Inside the defined {@link ConnectCallback}, you can use the instance to
     * start locate or get dataset infos.
     */
    public static class Builder {
        private Context context;
        /**
         * The default already ends with "/". The profile defaults to "user", so setProfile is
         * optional; build() rejects a null profile only if setProfile(null) was called.
         */
        private String url = DEFAULT_WS_URL;
        private String account;
        private String user = "user";
        private String password;
        private ConnectCallback connectCallback;
        private int locationType = LOCATION_TYPE_AVERAGE;
        private long locationUpdate = DEFAULT_LOCATION_REFRESH;
        private boolean isDebug = false;
        private int updatePolicy = 3;
        private long updateTime = DEFAULT_UPDATE_TIME;

        /**
         * @param context used to retrieve the {@link AssetManager} inside the
         *                system and start all the services/intents.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * @param url GoIndoor WebService API URL used to download the current
         *            dataset. A trailing "/" is added if missing.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setUrl(String url) {
            // A null url throws NullPointerException here, before build() can report it. For
            // example, ".../api" becomes ".../api/", while ".../api/" is kept as it is.
            if (!url.endsWith("/")) url += "/";
            this.url = url;
            return this;
        }

        /**
         * @param account string to differentiate between multiple
         *                workspace's data.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        /**
         * @param user unique identifier of the user profile.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setProfile(String user) {
            this.user = user;
            return this;
        }

        /**
         * @param password private string.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * @param connectCallback called after the connection response with a
         *                        success or fail answer.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setConnectCallback(ConnectCallback connectCallback) {
            this.connectCallback = connectCallback;
            return this;
        }

        /**
         * @param locationType algorithm used to calculate the position inside a
         *                     floor between average, closest or projection.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setLocationType(@LocationAlgorithm int locationType) {
            this.locationType = locationType;
            return this;
        }

        /**
         * @param locationUpdate minimum time interval between each position
         *                       calculation.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setLocationUpdate(long locationUpdate) {
            this.locationUpdate = locationUpdate;
            return this;
        }

        /**
         * @param isDebug if set to true, the Logcat Goindoor log will print
         *                additional debug information.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        /**
         * @param updatePolicy policy used to update the local dataset
         *                     from the server.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setUpdatePolicy(@UpdatePolicy int updatePolicy) {
            this.updatePolicy = updatePolicy;
            return this;
        }

        /**
         * @param updateTime minimum time interval between 2 database updates.
         * @return this {@link Builder} object to allow for chaining of calls
         * to set methods.
         */
        public Builder setDatabaseUpdate(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        /**
         * Combines all of the options that have been set and returns
         * a new {@link GoIndoor} object.
         *
         * @return {@link GoIndoor} with proper parameters set.
         */
        public GoIndoor build() throws IllegalArgumentException {
            // The checks run in this order, and the first failure decides the exception message.
            // updatePolicy, updateTime and isDebug are passed through without checks.
            if (context == null) {
                throw new IllegalArgumentException(EXCEPTION_NO_CONTEXT);
            }

            if (url == null) {
                throw new IllegalArgumentException(EXCEPTION_NO_URL);
            }

            if (user == null) {
                throw new IllegalArgumentException(EXCEPTION_NO_USER);
            }

            if (account == null) {
                throw new IllegalArgumentException(EXCEPTION_NO_ACCOUNT);
            }

            if (password == null) {
                throw new IllegalArgumentException(EXCEPTION_NO_PASSWORD);
            }

            if (connectCallback == null) {
                throw new IllegalArgumentException(EXCEPTION_NO_CONNECT_CALLBACK);
            }

            if (locationType != LOCATION_TYPE_AVERAGE &&
                    locationType != LOCATION_TYPE_CLOSEST &&
                    locationType != LOCATION_TYPE_PROJECT) {
                throw new IllegalArgumentException(EXCEPTION_TYPE_FORMAT);
            }

            // Zero or a negative interval is rejected. The value is later sent to the service
            // under LOCATION_KEY_REFRESH.
            if (locationUpdate <= 0) {
                throw new IllegalArgumentException(EXCEPTION_UPDATE_FORMAT);
            }

            return new GoIndoor(context, url, user, account, password, connectCallback,
                    locationType, locationUpdate, isDebug, updatePolicy, updateTime);
        }
    }

    /**
     * Close the connection to the GoIndoor server and stop the position
     * calculation if running.
     */
    public void disconnect() {
        // The data connection is closed first. stopLocate runs only when the service is running or
        // a bind is pending, because Context.unbindService throws IllegalArgumentException for a
        // connection that is not bound.
        dataHandler.disconnect();
        if (isLocationRunning || isBinding) {
            stopLocate();
        }
    }

    /**
     * Start the position calculation.
     *
     * @param br receive the {@link LocationResult} containing the
     *           position.
     */
    public void startLocate(LocationBroadcast br) {
        // While running, a second call is ignored entirely, including the receiver it passes.
        if (!isLocationRunning) {
            // The receiver is only stored here. It is registered in onServiceConnected, so no
            // location broadcast reaches it before the bind completes.
            this.br = br;
            locationIntent = new Intent(context, LocationService.class);
            // The refresh interval and algorithm are fixed when the service starts. A later
            // setLocationType reaches a running service through a direct call instead.
            locationIntent.putExtra(LOCATION_KEY_REFRESH, locationUpdate);
            locationIntent.putExtra(LOCATION_KEY_TYPE, locationType);

            context.bindService(locationIntent, servConn, Context.BIND_AUTO_CREATE);
            // Marks the window between bindService and onServiceConnected, so stopLocate and
            // disconnect can still unbind during it.
            isBinding = true;
        }
    }

    /**
     * Stop the position calculation.
     */
    public void stopLocate() {
        // A running service was bound, started and has a registered receiver, so all three are
        // undone. A pending bind has only been bound, so only unbind is called.
        if (isLocationRunning) {
            context.stopService(locationIntent);
            context.unbindService(servConn);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(br);
            isLocationRunning = false;
        } else if (isBinding) {
            context.unbindService(servConn);
            isBinding = false;
        }
    }

    LocationService locationService;
    boolean isBinding = false;
    Intent locationIntent;
    LocationBroadcast br;
    /**
     * On connect, registers the receiver for "OYM_INTENT_INDOORLOCATIONBROADCAST", gives the
     * service the shared DataHandler, and starts it. Only then does the state switch from binding
     * to running.
     */
    ServiceConnection servConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registered before startService, so the receiver is already in place when the service
            // is started.
            LocalBroadcastManager.getInstance(context).registerReceiver(br, new IntentFilter("OYM_INTENT_INDOORLOCATIONBROADCAST"));
            // The binder must come from LocationService; any other binder type throws
            // ClassCastException here.
            LocationService.IndoorLocationServiceBinder binder = (LocationService.IndoorLocationServiceBinder) service;
            locationService = binder.getService();
            // The data handler is handed over before startService, so the service has it from the
            // moment it is started.
            locationService.setDataHandler(dataHandler);

            // The service is both bound and started. That is why stopLocate calls both stopService
            // and unbindService.
            context.startService(locationIntent);
            isBinding = false;
            isLocationRunning = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unexpected loss of the service: after a successful connect isLocationRunning is
            // true, so the full teardown path runs.
            stopLocate();
        }
    };

    /**
     * Compute the shortest route between two {@link RoutePoint}.
     *
     * @param start first point
     * @param end   second point
     * @return the calculated {@link Route}.
     * @throws IllegalArgumentException when different buildings
     */
    public Route computeRoute(RoutePoint start, RoutePoint end) throws IllegalArgumentException {
        // Only same-building routes are supported. A null start building throws
        // NullPointerException here.
        if (!start.building.equals(end.building)) throw new IllegalArgumentException(EXCEPTION_ROUTE_NO_CROSSBUILDING);

        ArrayList<Edge> edges = new ArrayList<>();

        // Only edges of the start building are given to Routing, and the current user profile is
        // passed along with them.
        for (Edge e : dataHandler.getEdges()) {
            if (e.getBuilding().equals(start.building)) {
                edges.add(e);
            }
        }

        Routing algorithm = new Routing(start.building, edges);
        return algorithm.computeRoute(start, end, getUserProfile());
    }

    /**
     * Get the {@link Logger}.
     *
     * @return the {@link Logger}.
     */
    public Logger getLogger() {
        return logger;
    }

    /*****************************************************************
     *
     * DATABASE
     *
     *****************************************************************/

    /**
     * Get all the {@link Beacon} in this workspace.
     *
     * @return a collection of {@link Beacon}.
     */
    public ArrayList<Beacon> getBeacons() {
        return dataHandler.getBeacons();
    }

    /**
     * Get all the {@link Beacon} in a given {@link Building}.
     *
     * @param building building identifier.
     * @return a collection of {@link Beacon}.
     */
    public ArrayList<Beacon> getBeacons(String building) {
        ArrayList<String> ids = new ArrayList<>(1);
        ids.add(building);

        return dataHandler.getBeacons(ids);
    }

    /**
     * Get all the {@link Beacon} in a given list of {@link Building} or {@link Floor}.
     *
     * @param ids list of building/floor identifiers.
     * @return a collection of {@link Beacon}.
     */
    public ArrayList<Beacon> getBeacons(ArrayList<String> ids) {
        // A beacon is kept when its building or its floor equals any id. The break stops a beacon
        // matching both from being added twice. An empty ids list returns an empty list, and
        // workspace order is kept.
        ArrayList<Beacon> finalList = new ArrayList<>();
        for (Beacon l : getBeacons()) {
            for (String id : ids) {
                if (l.building.equals(id) || l.floor.equals(id)) {
                    finalList.add(l);
                    break;
                }
            }
        }
        return finalList;
    }

    /**
     * Get all the {@link Building} in this workspace.
     *
     * @return a collection of {@link Building}.
     */
    public ArrayList<Building> getBuildings() {
        return dataHandler.getBuildings();
    }

    /**
     * Get the {@link Building} matching the given identifier.
     *
     * @param name building identifier.
     * @return a {@link Building}.
     */
    public Building getBuildings(String name) {
        return dataHandler.getBuildings(name);
    }

    /**
     * Get all the {@link Building} matching the list of identifiers.
     *
     * @param ids list of building identifiers.
     * @return a collection of {@link Building}.
     */
    public ArrayList<Building> getBuildings(ArrayList<String> ids) {
        return dataHandler.getBuildings(ids);
    }

    /**
     * Get all the {@link Asset} in this workspace.
     *
     * @return a collection of {@link Asset}.
     */
    public ArrayList<Asset> getAssets() {
        return dataHandler.getAssets();
    }

    /**
     * Get all the {@link Asset} in a given {@link Building} or {@link Floor}.
     *
     * @param building building/floor identifier.
     * @return a collection of {@link Asset}.
     */
    public ArrayList<Asset> getAssets(String building) {
        ArrayList<String> ids = new ArrayList<>(1);
        ids.add(building);
        return getAssets(ids);
    }

    /**
     * Get all the {@link Asset} in a list of {@link Building} or {@link Floor}.
     *
     * @param ids list of building/floor identifiers.
     * @return a collection of {@link Asset}.
     */
    public ArrayList<Asset> getAssets(ArrayList<String> ids) {
        // Same rule as for beacons: match on building or floor, at most one copy per asset,
        // workspace order kept.
        ArrayList<Asset> finalList = new ArrayList<>();
        for (Asset l : getAssets()) {
            for (String id : ids) {
                if (l.building.equals(id) || l.floor.equals(id)) {
                    finalList.add(l);
                    break;
                }
            }
        }
        return finalList;
    }

    /**
     * Get the {@link Place} in given identifier.
     *
     * @param id place identifier.
     * @return a {@link Place}.
     */
    public Place getPlace(String id) {
        return dataHandler.getPlace(id);
    }

    /**
     * Get all the {@link Place} in this workspace.
     *
     * @return a collection of {@link Place}.
     */
    public ArrayList<Place> getPlaces() {
        return dataHandler.getPlaces();
    }

    /**
     * Get all the {@link Place} in a given {@link Building} or {@link Floor}.
     *
     * @param building building/floor identifier.
     * @return a collections of {@link Place}.
     */
    public ArrayList<Place> getPlaces(String building) {
        ArrayList<String> ids = new ArrayList<>(1);
        ids.add(building);

        return getPlaces(ids);
    }

    /**
     * Get all the {@link Place} in a given list of {@link Building} or {@link Floor}.
     *
     * @param ids list of building/floor identifiers.
     * @return a collection of {@link Place}.
     */
    public ArrayList<Place> getPlaces(ArrayList<String> ids) {
        // Same rule: match on building or floor, at most one copy per place, workspace order kept.
        ArrayList<Place> finalList = new ArrayList<>();
        for (Place l : getPlaces()) {
            for (String id : ids) {
                if (l.getBuilding().equals(id) || l.getFloor().equals(id)) {
                    finalList.add(l);
                    break;
                }
            }
        }
        return finalList;
    }

    /**
     * Get all surrounding {@link Place} of the given {@link LocationResult}.
     *
     * @param location  scan location
     * @param maxDistance kept places have to be inside this maximum distance in meter.
     * @param tags        filter by tags, set null to override.
     * @param properties  filter by properties, set null to override.
     * @return a collection of {@link Place}.
     */
    public ArrayList<Place> getPlaces(LocationResult location, int maxDistance, ArrayList<String> tags, HashMap<String,String> properties) {
        return getPlaces(location.latitude, location.longitude, maxDistance, location.floorNumber, location.building, tags, properties);
    }

    /**
     * Get all the {@link Place} in a given {@link Building}/{@link Floor}
     * matching the given filters.
     *
     * @param id          filter by {@link Building}/{@link Floor}.
     * @param tags        filter by tags, set null to override.
     * @param properties  filter by properties, set null to override.
     * @return a collection of {@link Place}.
     */
    public ArrayList<Place> getPlaces(String id, ArrayList<String> tags, HashMap<String,String> properties) {
        // A place must contain every given tag and match every given property value exactly. A
        // null filter is skipped, and an empty list or map keeps every place of the building or
        // floor.
        ArrayList<Place> directDistanceList = new ArrayList<>();
        boolean isPresent;

        for (Place l : getPlaces()) {
            if (l.getBuilding().equals(id) || l.getFloor().equals(id)) {

                // Tag filtering
                if (tags != null) {
                    isPresent = true;
                    for (String tag : tags) {
                        if (!l.getTags().contains(tag)) {
                            isPresent = false;
                            break;
                        }
                    }

                    if (!isPresent) continue;
                }

                // Properties filtering
                if (properties != null) {
                    isPresent = true;

                    for (HashMap.Entry<String,String> property : properties.entrySet()) {
                        // The null check comes first, so a place lacking the key is rejected
                        // instead of causing a NullPointerException in equals.
                        if (l.getPropertiesList().get(property.getKey()) == null || !l.getPropertiesList().get(property.getKey()).equals(property.getValue())) {
                            isPresent = false;
                            break;
                        }
                    }

                    if (!isPresent) continue;
                }

                directDistanceList.add(l);
            }
        }

        return directDistanceList;
    }

    /**
     * Get all surrounding {@link Place} of the given
     * {@link LocationResult}'s attributes.
     *
     * @param latitude   scan location, latitude.
     * @param longitude  scan location, longitude.
     * @param radius     maximum distance in meter; 0 returns only the
     *                   nearest place, preferring one containing the location.
     * @param floor      filter by floor.
     * @param building   filter by building.
     * @param tags       filter by tags, set null to override.
     * @param properties filter by properties, set null to override.
     * @return a collection of {@link Place}.
     */
    public ArrayList<Place> getPlaces(double latitude, double longitude, int radius, int floor, String building, ArrayList<String> tags, HashMap<String, String> properties) {
        // Places sorted by direct distance
        TreeMap<Float, Place> directDistanceTree = new TreeMap<>();

        boolean isPresent;

        // The building is matched by identifier and the floor by its number, not by floor
        // identifier.
        for (Place l : getPlaces()) {

            // Check building and floor
            if (l.getBuilding().equals(building) && l.getFloorNumber() == floor) {

                // Location.distanceBetween writes the distance in meters to [0], the initial
                // bearing to [1] and the final bearing to [2]. Only [0] is used.
                float[] distance = new float[3];
                Location.distanceBetween(l.getLatitude(), l.getLongitude(), latitude, longitude, distance);

                // With a positive radius, skip places farther than it
                if (radius > 0 && distance[0] > radius) continue;

                // Tag filtering
                if (tags != null) {
                    isPresent = true;
                    for (String tag : tags) {
                        if (!l.getTags().contains(tag)) {
                            isPresent = false;
                            break;
                        }
                    }

                    if (!isPresent) continue;
                }

                // Properties filtering
                if (properties != null) {
                    isPresent = true;

                    for (HashMap.Entry<String,String> property : properties.entrySet()) {
                        if (l.getPropertiesList().get(property.getKey()) == null || !l.getPropertiesList().get(property.getKey()).equals(property.getValue())) {
                            isPresent = false;
                            break;
                        }
                    }

                    if (!isPresent) continue;
                }

                // Warning: we overwrite the place if the distance is the same!!
                directDistanceTree.put(distance[0], l);
            }
        }

        // Nearest place mode (geometry contains)
        if (radius == 0 && !directDistanceTree.isEmpty()) {
            // Radius 0 returns exactly one place: the nearest one whose geometry contains the
            // point, otherwise the nearest of all. With no candidates the code falls through and
            // returns an empty list.
            ArrayList<Place> finalList = new ArrayList<>();

            // Point takes longitude first, then latitude.
            Point point = new Point(longitude, latitude);
            boolean found = false;
            // The TreeMap iterates in ascending distance, so the first containing geometry found
            // is also the closest one that contains the point.
            for (Map.Entry<Float,Place> l : directDistanceTree.entrySet()) {
                PlaceGeometry geometry = new PlaceGeometry(l.getValue());

                if (geometry.isInside(point)) {
                    finalList.add(l.getValue());
                    found = true;
                    break;
                }
            }
            if (!found) {
                // No geometry contains the point, so the place with the lowest distance key is
                // used.
                finalList.add(directDistanceTree.firstEntry().getValue());
            }

            return finalList;
        }

        // Any radius other than 0 ends here, sorted by ascending distance. A negative radius
        // applies no distance limit at all.
        return new ArrayList<Place>(directDistanceTree.values());
    }

    /**
     * Get all the {@link Notification} in this workspace.
     *
     * @return a collection of {@link Notification}.
     */
    public ArrayList<Notification> getNotifications() {
        return dataHandler.getNotifications();
    }

    /**
     * Get all the {@link Notification} in a given {@link Building} or {@link Floor}.
     *
     * @param building building/floor identifier.
     * @return a collections of {@link Notification}.
     */
    public ArrayList<Notification> getNotifications(String building) {
        ArrayList<String> ids = new ArrayList<>(1);
        ids.add(building);

        return getNotifications(ids);
    }

    /**
     * Get all the {@link Notification} from a given list of {@link Building} and/or {@link Floor}.
     *
     * @param ids list of building and/or floor.
     * @return a collection of {@link Notification}.
     */
    public ArrayList<Notification> getNotifications(ArrayList<String> ids) {
        ArrayList<Notification> finalList = new ArrayList<>();
        for (Notification l : getNotifications()) {
            for (String id : ids) {
                if (l.building.equals(id) || l.floor.equals(id)) {
                    finalList.add(l);
                    break;
                }
            }
        }
        return finalList;
    }

    /**
     * Get {@link Settings} of this workspace.
     *
     * @return the {@link Settings}.
     */
    public Settings getSettings() {
        return dataHandler.getSettings();
    }

    /**
     * Get current user {@link UserProfile}.
     *
     * @return the {@link UserProfile}.
     */
    public UserProfile getUserProfile() {
        return dataHandler.getUserProfile();
    }

    /**
     * Get all the {@link ProxiBeacon} in this workspace.
     *
     * @return a collection of {@link ProxiBeacon}.
     */
    ArrayList<ProxiBeacon> getProxiBeacons() {
        return dataHandler.getProxiBeacons();
    }

    /*****************************************************************
     *
     * VARIABLES
     *
     *****************************************************************/

    long updateTime = DEFAULT_UPDATE_TIME;

    /**
     * Enable or disable the continue BLE scanning.
     *
     * @param isScanForced activate BLE scanning if
     *                     true.
     */
    public void setScanForced(boolean isScanForced) {

        this.isScanForced = isScanForced;

        // Only a running service is notified; otherwise only the field changes.
        if (isLocationRunning && locationService != null) {
            locationService.changeForceStatus();
        }
    }

    long forceScanEnabled = DEFAULT_FORCE_SCAN_ENABLED;
    long forceScanDisabled = DEFAULT_FORCE_SCAN_DISABLED;

    /**
     * Enable or disable the continue BLE scanning.
     *
     * @param isScanForced    activate BLE scanning if
     *                        true.
     * @param enabledTimeout  millisecond delay before
     *                        receiving {@link LocationResult}
     *                        after scanning
     *                        start. Minumum 700.
     * @param disabledTimeout millisecond delay to
     *                        wait before stopping
     *                        scanning. Minimum 300.
     */
    public void setScanForced(boolean isScanForced, long enabledTimeout, long disabledTimeout) {
        // Timeouts at or below the defaults are raised to them. For example, 500 becomes 700 and
        // 1000 stays 1000; 200 becomes 300. Both are stored before setScanForced(boolean), so they
        // are in place when a running service is notified.
        forceScanEnabled = (enabledTimeout <= DEFAULT_FORCE_SCAN_ENABLED) ?
                DEFAULT_FORCE_SCAN_ENABLED : enabledTimeout;

        forceScanDisabled = (disabledTimeout <= DEFAULT_FORCE_SCAN_DISABLED) ?
                DEFAULT_FORCE_SCAN_DISABLED : disabledTimeout;

        setScanForced(isScanForced);
    }

    /**
     * Overwrite the location algorithm the system is using to
     * get the {@link LocationResult}.
     *
     * @param locationType {@link LocationAlgorithm} algorithm inside the
     *                     available list.
     */
    public void setLocationType(@LocationAlgorithm int locationType) {
        // The field is always updated, so the next startLocate sends the new value. A running
        // service also gets it directly. No range check is done here.
        this.locationType = locationType;
        if (isLocationRunning && locationService != null) {
            locationService.setLocationType(locationType);
        }
    }

    /**
     * Overwrite the minimum distance between two location
     * updates in meters before updating the
     * {@link LocationResult}.
     *
     * @param minDistance minimum distance in
     *                    meters to update the
     *                    location.
     */
    public void setMinDistanceUpdate(double minDistance) {
        // Before isReady the distance is dropped, not remembered.
        if (isReady && dataHandler != null)
            dataHandler.getIndoorLocationSettings().setFilterDistance(minDistance);
    }

    int updatePolicy;

    /**
     * Overwrite the database update policy.
     *
     * @param updatePolicy new update policy.
     */
    public void setUpdatePolicy(@UpdatePolicy int updatePolicy) {
        // Before isReady the policy is not stored, and the builder's value remains.
        if (isReady && dataHandler != null)
            this.updatePolicy = updatePolicy;
    }

    /**
     * Trigger a dataset update from the server.
     */
    public void triggerUpdate() {
        // Before isReady the request is ignored.
        if (isReady && dataHandler != null)
            dataHandler.triggerUpdate();
    }

    /*****************************************************************
     *
     * LOG
     *
     *****************************************************************/

    void log(String message) {
        // Prints only when debug was enabled through the Builder.
        if (isDebug) Log.d(TAG, message);
    }

    void log(String message, Throwable throwable) {
        if (isDebug) Log.d(TAG, message, throwable);
    }
}
