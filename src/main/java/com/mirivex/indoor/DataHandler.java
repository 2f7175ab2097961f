/*
 * Keeps one in-memory copy of each dataset of a GoIndoor workspace and refreshes it through a
 * DataServer with conditional requests that carry the last ETag of each dataset. A refresh runs in
 * two steps. Settings are requested alone, and their answer sends the nine other requests. A
 * counter of outstanding answers decides when the refresh is over. The first completed refresh
 * gives the GoIndoor its Logger, marks it ready and calls its connect callback; later refreshes,
 * started through triggerUpdate, only replace what the server sent again. The getters hand out the
 * held lists and find single items by linear scan.
 */
package com.mirivex.indoor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;

/**
 * Holds the dataset of a {@link GoIndoor} workspace (buildings, beacons, places,
 * edges, settings, user profile ...) and keeps it up to date from the
 * {@link DataServer}.
 * <p>
 * It connects as soon as it is created; once every dataset has arrived, the
 * {@link GoIndoor} gets its {@link Logger}, becomes ready and its
 * {@link ConnectCallback} is told.
 */
class DataHandler {

    /**
     * Log tag used when the server sends no user profile and a local one is built.
     */
    private static final String TAG = DataHandler.class.getSimpleName();

    /** Datasets downloaded once the settings have arrived. */
    private static final int DATASETS_AFTER_SETTINGS = 9;

    private final GoIndoor go;
    private DataServer server;

    private ArrayList<Building> buildings = new ArrayList<>();
    private ArrayList<Beacon> beacons = new ArrayList<>();
    private ArrayList<ProxiBeacon> proxiBeacons = new ArrayList<>();
    private ArrayList<Asset> assets = new ArrayList<>();
    private ArrayList<Place> places = new ArrayList<>();
    private ArrayList<Edge> edges = new ArrayList<>();
    private ArrayList<Notification> notifications = new ArrayList<>();
    private Settings settings = new Settings();
    private LocationSettings indoorLocationSettings = new LocationSettings();
    private UserProfile userProfile;

    /**
     * Last ETag seen per dataset, sent with the next request of that dataset. Each stays null
     * until the server first returns one, and a null tag in an answer never clears it.
     */
    private String etagBuildings, etagBeacons, etagProxiBeacons, etagAssets, etagPlaces,
            etagEdges, etagNotifications, etagSettings, etagIndoorLocationSettings, etagUserProfile;

    /** Datasets of the running update still to arrive. */
    private int pending = 0;
    /**
     * Set by update() and cleared by arrived() when the last answer of the refresh comes in.
     * triggerUpdate checks it because a second update() would reset pending to 1 while answers are
     * still outstanding, which breaks the count.
     */
    private boolean isUpdating = false;

    DataHandler(GoIndoor go) {
        this.go = go;
        this.server = new DataWebservice.Builder()
                .setDataHandler(this)
                .setUrl(GoIndoor.url)
                .setAccount(go.account)
                .setPassword(go.password)
                .build();

        // The first refresh starts as soon as the connection is up, without checking the update
        // policy; here go.isReady is only set once a full refresh has ended.
        server.connect(new ConnectCallback() {
            @Override
            public void onConnected() {
                DataHandler.this.go.log("Connected to " + GoIndoor.url);
                update();
            }

            @Override
            public void onConnectFailure(Exception e) {
                DataHandler.this.go.log("Connection failed", e);
                // No refresh runs after a failed connection, so this handler never makes the
                // GoIndoor ready; the error goes straight to the app's connect callback.
                DataHandler.this.go.connectCallback.onConnectFailure(e);
            }
        });
    }

    GoIndoor getGo() {
        return go;
    }

    void disconnect() {
        server.disconnect();
    }

    /**
     * Downloads the dataset again when the update policy allows it on the
     * current network and no update is running.
     */
    void triggerUpdate() {
        // A call made while a refresh is running is dropped, not queued.
        if (isUpdating || !isUpdateAllowed()) return;
        update();
    }

    private boolean isUpdateAllowed() {
        switch (go.updatePolicy) {
            case GoIndoor.UPDATE_NO:
                return false;
            case GoIndoor.UPDATE_WIFI:
                ConnectivityManager cm = (ConnectivityManager) go.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // With the Wi-Fi policy an update is allowed only when an active network exists,
                // is connected and is of Wi-Fi type. A null ConnectivityManager or no active
                // network means no update.
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
            // Any other policy value, including values not listed here, allows the update.
            default:
                return true;
        }
    }

    /**
     * Settings come first: the user profile is decoded against them.
     */
    private void update() {
        isUpdating = true;
        // Only the settings answer is counted at first; setSettings adds the nine others once it
        // runs.
        pending = 1;
        server.getSettings(etagSettings);
    }

    private void arrived() {
        // Trace: update() sets 1, setSettings raises it to 10 and its own arrived() lowers it to
        // 9. Each of the nine other setters lowers it once, and the last one reaches 0 and ends
        // the refresh.
        if (--pending > 0) return;
        isUpdating = false;
        // Only the first completed refresh creates the Logger and calls onConnected; later
        // refreshes end without telling the GoIndoor.
        if (!go.isReady) {
            go.logger = new Logger(this);
            go.isReady = true;
            go.connectCallback.onConnected();
        }
    }

    /*****************************************************************
     *
     * SETTERS, called by the DataServer with each answer: a null list keeps
     * the data held (not modified, or the request failed).
     *
     *****************************************************************/

    void setSettings(Settings settings, String etag) {
        // A null settings object keeps the held one, and the nine follow-up requests are still
        // sent.
        if (settings != null) this.settings = settings;
        if (etag != null) etagSettings = etag;

        // The count is raised before the nine requests go out. If the server answers any of them
        // synchronously, the count cannot reach 0 before all are sent. The settings' own arrived()
        // comes last for the same reason.
        pending += DATASETS_AFTER_SETTINGS;
        server.getIndoorLocationSettings(etagIndoorLocationSettings);
        server.getBuildings(etagBuildings);
        server.getBeacons(etagBeacons);
        server.getProxiBeacons(etagProxiBeacons);
        server.getAssets(etagAssets);
        server.getPlaces(etagPlaces);
        server.getEdges(etagEdges);
        server.getNotifications(etagNotifications);
        server.getUserProfile(etagUserProfile);
        arrived();
    }

    void setIndoorLocationSettings(LocationSettings settings, String etag) {
        if (settings != null) this.indoorLocationSettings = settings;
        if (etag != null) etagIndoorLocationSettings = etag;
        arrived();
    }

    void setBuildings(ArrayList<Building> buildings, String etag) {
        if (buildings != null) this.buildings = buildings;
        if (etag != null) etagBuildings = etag;
        arrived();
    }

    void setBeacons(ArrayList<Beacon> beacons, String etag) {
        if (beacons != null) this.beacons = beacons;
        if (etag != null) etagBeacons = etag;
        arrived();
    }

    void setProxiBeacons(ArrayList<ProxiBeacon> proxiBeacons, String etag) {
        if (proxiBeacons != null) this.proxiBeacons = proxiBeacons;
        if (etag != null) etagProxiBeacons = etag;
        arrived();
    }

    void setAssets(ArrayList<Asset> assets, String etag) {
        if (assets != null) this.assets = assets;
        if (etag != null) etagAssets = etag;
        arrived();
    }

    void setPlaces(ArrayList<Place> places, String etag) {
        if (places != null) this.places = places;
        if (etag != null) etagPlaces = etag;
        arrived();
    }

    void setEdges(ArrayList<Edge> edges, String etag) {
        if (edges != null) this.edges = edges;
        if (etag != null) etagEdges = etag;
        arrived();
    }

    void setNotifications(ArrayList<Notification> notifications, String etag) {
        if (notifications != null) this.notifications = notifications;
        if (etag != null) etagNotifications = etag;
        arrived();
    }

    void setUserProfile(UserProfile userProfile, String etag) {
        setUserProfile(userProfile, etag, true);
    }

    /**
     * @param isDownload false when the profile comes back from
     *                   {@link #updateUserProfile(UserProfile)} rather than
     *                   from a dataset download.
     */
    void setUserProfile(UserProfile userProfile, String etag, boolean isDownload) {
        // Fall back to a local profile only when a download brings none and none is held yet. It
        // is keyed by the app's package name and the device's ANDROID_ID, and it takes the
        // settings received earlier in this refresh.
        if (userProfile != null) {
            this.userProfile = userProfile;
        } else if (this.userProfile == null && isDownload) {
            Log.w(TAG, "No user profile from the server, using a local one");
            String device = android.provider.Settings.Secure.getString(go.context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            this.userProfile = new UserProfile(go.context.getPackageName(), device);
            this.userProfile.addSettings(settings);
        }
        if (etag != null) etagUserProfile = etag;
        // Only downloads are counted in pending. A profile coming back from updateUserProfile must
        // not lower the count, or a running refresh would end before its last answer.
        if (isDownload) arrived();
    }

    void updateUserProfile(UserProfile userProfile) {
        server.updateUserProfile(userProfile);
    }

    /*****************************************************************
     *
     * GETTERS
     *
     *****************************************************************/

    Settings getSettings() {
        return settings;
    }

    LocationSettings getIndoorLocationSettings() {
        return indoorLocationSettings;
    }

    UserProfile getUserProfile() {
        return userProfile;
    }

    ArrayList<Building> getBuildings() {
        // Returns the held list itself, not a copy. A refresh replaces the reference, so callers
        // holding the old list keep the old data.
        return buildings;
    }

    /**
     * @param id building identifier.
     */
    Building getBuildings(String id) {
        // Returns the first building whose id equals the argument, or null; the comparison is
        // exact and case-sensitive.
        for (Building b : buildings) {
            if (b.getId().equals(id)) return b;
        }
        return null;
    }

    ArrayList<Building> getBuildings(ArrayList<String> ids) {
        ArrayList<Building> list = new ArrayList<>();
        // The result follows the order of the held list, not of ids, and an id listed twice still
        // yields its building once.
        for (Building b : buildings) {
            if (ids.contains(b.getId())) list.add(b);
        }
        return list;
    }

    ArrayList<Beacon> getBeacons() {
        return beacons;
    }

    /**
     * @param identifier scan identifier (uuid, major, minor) of the beacon.
     */
    Beacon getBeacons(String identifier) {
        for (Beacon b : beacons) {
            if (b.getIdentifier().equals(identifier)) return b;
        }
        return null;
    }

    /**
     * @param ids scan identifiers of beacons, or identifiers of their
     *            buildings or floors.
     */
    ArrayList<Beacon> getBeacons(ArrayList<String> ids) {
        ArrayList<Beacon> list = new ArrayList<>();
        for (Beacon b : beacons) {
            // A beacon matching by identifier, building and floor at once passes one condition, so
            // it is added only once.
            if (ids.contains(b.getIdentifier()) || ids.contains(b.getBuilding()) || ids.contains(b.getFloor())) {
                list.add(b);
            }
        }
        return list;
    }

    ArrayList<ProxiBeacon> getProxiBeacons() {
        return proxiBeacons;
    }

    /**
     * @param identifier scan identifier (uuid, major, minor) of the proxibeacon.
     */
    Beacon getProxiBeacons(String identifier) {
        // Same first-match-or-null scan, on the scan identifiers of the proxibeacons.
        for (ProxiBeacon b : proxiBeacons) {
            if (b.getIdentifier().equals(identifier)) return b;
        }
        return null;
    }

    ArrayList<Asset> getAssets() {
        return assets;
    }

    /**
     * @param identifier scan identifier (uuid, major, minor) of the asset's tag.
     */
    Asset getAssets(String identifier) {
        // Returns the first asset whose tag identifier matches, or null.
        for (Asset a : assets) {
            if (a.getIdentifier().equals(identifier)) return a;
        }
        return null;
    }

    ArrayList<Place> getPlaces() {
        return places;
    }

    Place getPlace(String id) {
        for (Place p : places) {
            if (p.getId().equals(id)) return p;
        }
        return null;
    }

    ArrayList<Edge> getEdges() {
        return edges;
    }

    ArrayList<Notification> getNotifications() {
        return notifications;
    }
}
