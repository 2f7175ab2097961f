/*
 * Fetches indoor data (beacons, buildings, assets, places, notifications, edges, proxibeacons,
 * settings, location settings and user profiles) from an HTTP service through one shared
 * Webservice and hands each result to the DataHandler. The Builder requires a handler, base url,
 * account and password; the constructor turns the base url into the full service root by adding a
 * slash if needed and then WS_PATH. Each getter passes the caller's etag along. An HTTP 304 that
 * carries an etag is reported as a null value plus that etag. Any other success is parsed, with
 * malformed list items skipped one by one. Transport failures are reported with a null etag.
 */
package com.mirivex.indoor;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A {@link DataServer} that will interact to a indoor customized webservice.
 */
class DataWebservice implements DataServer {

    /**
     * Log tag shared by every Log call in this class, taken from the simple class name.
     */
    private static final String TAG = DataWebservice.class.getSimpleName();

    /**
     * Appended once to the caller's base url in the constructor, so every ObjectType request and
     * every raw endpoint below resolves under this path.
     */
    static final String WS_PATH = "ws/v2/sql/";
    /**
     * Endpoint names appended by plain concatenation to the composed url for the raw requests that
     * go through no ObjectType.
     */
    private static final String WS_USERPROFILES = "userprofiles";
    private static final String WS_ISETTINGS = "indoorlocationsettings";
    private static final String WS_SETTINGS = "settings";

    /**
     * Messages for the IllegalArgumentException thrown by Builder.build when the matching value
     * was never set.
     */
    private static final String EXCEPTION_NO_DATAHANDLER = "Data Handler is missing";
    private static final String EXCEPTION_NO_URL = "URL is missing";
    private static final String EXCEPTION_NO_ACCOUNT = "Account is missing";
    private static final String EXCEPTION_NO_PASSWORD = "Password is missing";

    /**
     * Collects the four values through chainable setters. Nothing is checked until build is
     * called, so setters may be called in any order and more than once, with the last value
     * winning.
     */
    public static class Builder {


        private DataHandler dataHandler;
        private String url;
        private String account;
        private String password;

        public Builder() {
        }

        public Builder setDataHandler(DataHandler dataHandler) {
            this.dataHandler = dataHandler;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * Only null is rejected, in the order handler, url, account, password, so the first
         * missing value is the one reported. Empty strings pass.
         */
        public DataWebservice build() throws IllegalArgumentException {
            if (dataHandler == null)
                throw new IllegalArgumentException(EXCEPTION_NO_DATAHANDLER);
            if (url == null)
                throw new IllegalArgumentException(EXCEPTION_NO_URL);
            if (account == null)
                throw new IllegalArgumentException(EXCEPTION_NO_ACCOUNT);
            if (password == null)
                throw new IllegalArgumentException(EXCEPTION_NO_PASSWORD);

            return new DataWebservice(dataHandler, url, account, password);
        }

    }

    // set once disconnect() has been called
    private boolean isDisconnecting = false;
    /**
     * Holds the full service root, ending in WS_PATH and a slash, so endpoint names can be
     * appended directly.
     */
    private String url;
    private String account;
    private String password;
    private DataHandler dataHandler;
    /**
     * Single client used by every request in this class, built from the composed url and the
     * credentials.
     */
    private Webservice ws;

    private DataWebservice(DataHandler dataHandler, String url, String account, String password) {
        this.dataHandler = dataHandler;
       
        // The slash makes WS_PATH a separate path segment. A base of "host/api" becomes
        // "host/api/ws/v2/sql/", and a base that already ends in "/" gets no second slash. build
        // guarantees url is non-null here.
        if (!url.endsWith("/"))
            url = url + "/";
        
        this.url = url + WS_PATH;
        this.account = account;
        this.password = password;

        // Created after url is composed so the client gets the full root rather than the bare
        // base.
        this.ws = new Webservice(this.url, this.account, this.password);
    }

    @Override
    public void connect(final ConnectCallback callback) {
        // The INFO request only proves the service answers. Its response body is not read, and
        // success or failure is simply forwarded to the callback.
        ws.get(Webservice.ObjectType.INFO, null, new Webservice.Callback() {
            @Override
            public void onSucceed(Webservice.WebserviceResponse response) {
                callback.onConnected();
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                callback.onConnectFailure(e);
            }
        });
    }

    @Override
    public String getToken() {
        return "WRONG";
    }

    @Override
    public void disconnect() {
        isDisconnecting = true;
    }

    @Override
    public void refreshSession() {

    }

    @Override
    public void getBeacons(String etag) {
        // The etag is forwarded so the service can answer 304 when the beacon list is unchanged.
        ws.get(Webservice.ObjectType.BEACON, null, etag, new Webservice.Callback() {
            @Override
            public void onSucceed(final Webservice.WebserviceResponse response) {
                // A 304 with an etag skips parsing and passes a null list with the returned etag.
                // A 304 without an etag falls through and tries to parse response.data.
                if(response.code == HttpURLConnection.HTTP_NOT_MODIFIED && response.etag != null){
                    dataHandler.setBeacons(null, response.etag);
                    return;
                }

                ArrayList<Beacon> geoBeacon = null;
                try {
                    // The inner try makes a bad element cost only itself. For three elements with
                    // the second malformed, the handler receives a list of two.
                    geoBeacon = new ArrayList<>();
                    JSONArray jsonBeacons = new JSONArray(response.data);
                    for (int i = 0; i < jsonBeacons.length(); i++) {
                        JSONObject d = jsonBeacons.getJSONObject(i);
                        try {
                            // Each JSONObject is turned back into a string so the Jackson mapper
                            // can bind it to Beacon.
                            Beacon b = JSON.mapper.readValue(d.toString(), Beacon.class);
                            geoBeacon.add(b);
                        } catch (Exception interne) {
                            Log.e(TAG, "Beacon with incorrect format, dismissing it", interne);
                        }
                    }
                } catch (Exception e) {
                    // Reached when the body is not a JSON array at all, or an element is not an
                    // object. The whole list is then discarded as null.
                    Log.e(TAG, "Error while getting beacons: ", e);
                    geoBeacon = null;
                } finally {
                    // The finally block reports exactly once on the success path: a full or
                    // partial list, or null after a parse error, always with the response etag.
                    dataHandler.setBeacons(geoBeacon, response.etag);
                }
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                Log.e(TAG, "Error while getting beacons: ", e);
                // Request failures carry no usable etag, so both arguments are null.
                dataHandler.setBeacons(null, null);
            }
        });

    }

    @Override
    public void getBuildings(String etag) {
        ws.get(Webservice.ObjectType.BUILDING, null, etag, new Webservice.Callback() {
            @Override
            public void onSucceed(final Webservice.WebserviceResponse response) {
                if(response.code == HttpURLConnection.HTTP_NOT_MODIFIED && response.etag != null){
                    dataHandler.setBuildings(null, response.etag);
                    return;
                }

                // Keyed by building id, so a later element with the same id replaces an earlier
                // one. The list handed on follows HashMap order, not response order.
                HashMap<String, Building> buildings = new HashMap<>();
                try {
                    JSONArray jsonBuildings = new JSONArray(response.data);
                    for (int i = 0; i < jsonBuildings.length(); i++) {
                        JSONObject d = jsonBuildings.getJSONObject(i);
                        try {
                            Building b = JSON.mapper.readValue(d.toString(), Building.class);
                            buildings.put(b.getId(), b);
                        } catch (Exception interne) {
                            Log.e(TAG, "Building with incorrect format, dismissing it", interne);
                        }
                    }
                    // The handler is called inside the try here rather than in a finally. An outer
                    // parse error therefore reports a null etag, unlike the beacon path.
                    dataHandler.setBuildings(new ArrayList<>(buildings.values()), response.etag);

                } catch (Exception e) {
                    Log.e(TAG, "Error while getting buildings: ", e);
                    dataHandler.setBuildings(null, null);
                }
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                Log.e(TAG, "Error while getting buildings: ", e);
                dataHandler.setBuildings(null, null);
            }
        });
    }

    @Override
    public void getAssets(String etag) {
        ws.get(Webservice.ObjectType.ASSETS, null, etag, new Webservice.Callback() {
            @Override
            public void onSucceed(final Webservice.WebserviceResponse response) {
                if(response.code == HttpURLConnection.HTTP_NOT_MODIFIED && response.etag != null){
                    dataHandler.setAssets(null, response.etag);
                    return;
                }

                // Same per-element parse, skip and finally-report pattern as getBeacons, bound to
                // Asset.
                ArrayList<Asset> assets = null;
                try {
                    assets = new ArrayList<>();
                    JSONArray jsonAssets = new JSONArray(response.data);
                    for (int i = 0; i < jsonAssets.length(); i++) {
                        JSONObject d = jsonAssets.getJSONObject(i);
                        try {
                            Asset asset = JSON.mapper.readValue(d.toString(), Asset.class);
                            assets.add(asset);
                        } catch (Exception interne) {
                            Log.e(TAG, "Asset with incorrect format, dismissing it", interne);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error while getting assets: ", e);
                    assets = null;
                } finally {
                    dataHandler.setAssets(assets, response.etag);
                }
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                Log.e(TAG, "Error while getting assets: ", e);
                dataHandler.setAssets(null, null);
            }
        });
    }

    @Override
    public void getPlaces(String etag) {
        ws.get(Webservice.ObjectType.PLACE, null, etag, new Webservice.Callback() {
            @Override
            public void onSucceed(final Webservice.WebserviceResponse response) {
                if(response.code == HttpURLConnection.HTTP_NOT_MODIFIED && response.etag != null){
                    dataHandler.setPlaces(null, response.etag);
                    return;
                }

                // Same pattern as getBeacons, bound to Place.
                ArrayList<Place> places = null;
                try {
                    places = new ArrayList<>();
                    JSONArray jsonPlaces = new JSONArray(response.data);
                    for (int i = 0; i < jsonPlaces.length(); i++) {
                        JSONObject d = jsonPlaces.getJSONObject(i);
                        try {
                            Place p = JSON.mapper.readValue(d.toString(), Place.class);
                            places.add(p);
                        } catch (Exception interne) {
                            Log.e(TAG, "Place with incorrect format, dismissing it", interne);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error while getting places: ", e);
                    places = null;
                } finally {
                    dataHandler.setPlaces(places, response.etag);
                }
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                Log.e(TAG, "Error while getting places: ", e);
                dataHandler.setPlaces(null, null);
            }
        });
    }

    @Override
    public void getNotifications(String etag) {
        ws.get(Webservice.ObjectType.NOTIFICATION, null, etag, new Webservice.Callback() {
            @Override
            public void onSucceed(final Webservice.WebserviceResponse response) {
                if(response.code == HttpURLConnection.HTTP_NOT_MODIFIED && response.etag != null){
                    dataHandler.setNotifications(null, response.etag);
                    return;
                }

                // Same pattern as getBeacons, bound to Notification.
                ArrayList<Notification> notifications = null;
                try {
                    notifications = new ArrayList<>();
                    JSONArray jsonPlaces = new JSONArray(response.data);
                    for (int i = 0; i < jsonPlaces.length(); i++) {
                        JSONObject d = jsonPlaces.getJSONObject(i);
                        try {
                            Notification p = JSON.mapper.readValue(d.toString(), Notification.class);
                            notifications.add(p);
                        } catch (Exception interne) {
                            Log.e(TAG, "Notification with incorrect format, dismissing it", interne);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error while getting notifications: ", e);
                    notifications = null;
                } finally {
                    dataHandler.setNotifications(notifications, response.etag);
                }
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                Log.e(TAG, "Error while getting notifications: ", e);
                dataHandler.setNotifications(null, null);
            }
        });
    }

    @Override
    public void getSettings(String etag) {
        // The settings endpoint has no ObjectType, so it is fetched with a raw GET on the service
        // root plus "settings", with the etag still forwarded.
        String wsUrl = String.format("%s%s", url, WS_SETTINGS);
        ws.raw(Webservice.HttpMethods.GET, wsUrl, null, null, etag, new Webservice.Callback() {
            @Override
            public void onSucceed(final Webservice.WebserviceResponse response) {
                if(response.code == HttpURLConnection.HTTP_NOT_MODIFIED && response.etag != null){
                    dataHandler.setSettings(null, response.etag);
                    return;
                }

                // The body is one object, not an array. A malformed body yields a default Settings
                // rather than null, still paired with the response etag.
                Settings s = null;
                try {
                    s = JSON.mapper.readValue(response.data, Settings.class);
                } catch (Exception interne) {
                    Log.e(TAG, "Settings with incorrect format, dismissing it", interne);
                    s = new Settings();
                } finally {
                    dataHandler.setSettings(s, response.etag);
                }
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                Log.e(TAG, "Error while getting settings: ", e);
                // On request failure the handler still gets a default Settings object, so only the
                // 304 path reports null settings.
                dataHandler.setSettings(new Settings(), null);
            }
        });
    }

    @Override
    public void getEdges(String etag) {
        // Same pattern as getBeacons, bound to Edge.
        ws.get(Webservice.ObjectType.EDGE, null, etag, new Webservice.Callback() {
            @Override
            public void onSucceed(final Webservice.WebserviceResponse response) {
                if(response.code == HttpURLConnection.HTTP_NOT_MODIFIED && response.etag != null){
                    dataHandler.setEdges(null, response.etag);
                    return;
                }

                ArrayList<Edge> edges = null;
                try {
                    edges = new ArrayList<>();
                    JSONArray jsonEdges = new JSONArray(response.data);
                    for (int i = 0; i < jsonEdges.length(); i++) {
                        JSONObject d = jsonEdges.getJSONObject(i);
                        try {
                            Edge edge = JSON.mapper.readValue(d.toString(), Edge.class);
                            edges.add(edge);
                        } catch (Exception interne) {
                            Log.e(TAG, "Edge with incorrect format, dismissing it", interne);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error while getting edges: ", e);
                    edges = null;
                } finally {
                    dataHandler.setEdges(edges, response.etag);
                }
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                Log.e(TAG, "Error while getting edges: ", e);
                dataHandler.setEdges(null, null);
            }
        });
    }


    @Override
    public void getIndoorLocationSettings(String etag) {
        // Raw GET on the service root plus "indoorlocationsettings". Parse errors and request
        // failures both fall back to a default LocationSettings, as in getSettings.
        String wsUrl = String.format("%s%s", url, WS_ISETTINGS);
        ws.raw(Webservice.HttpMethods.GET, wsUrl, null, null, etag, new Webservice.Callback() {
            @Override
            public void onSucceed(final Webservice.WebserviceResponse response) {
                if(response.code == HttpURLConnection.HTTP_NOT_MODIFIED && response.etag != null){
                    dataHandler.setIndoorLocationSettings(null, response.etag);
                    return;
                }

                LocationSettings s = null;
                try {
                    s = JSON.mapper.readValue(response.data, LocationSettings.class);
                } catch (Exception interne) {
                    Log.e(TAG, "LocationSettings with incorrect format, dismissing it", interne);
                    s = new LocationSettings();
                } finally {
                    dataHandler.setIndoorLocationSettings(s, response.etag);
                }
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                Log.e(TAG, "Error while getting location settings: ", e);
                dataHandler.setIndoorLocationSettings(new LocationSettings(), null);
            }
        });
    }

    @Override
    public void getUserProfile(String etag) {

        // Profiles are looked up by the app's package name and the device's ANDROID_ID from
        // Settings.Secure, both read from the context held by the handler's getGo().
        final String appName = dataHandler.getGo().context.getPackageName();
        final String device = android.provider.Settings.Secure.getString(dataHandler.getGo().context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        // Produces root + "userprofiles?device=<id>&appName=<package>". Both values are inserted
        // as they are.
        String wsUrl = String.format("%s%s?%s=%s&%s=%s", url, WS_USERPROFILES, "device", device, "appName", appName);
        ws.raw(Webservice.HttpMethods.GET, wsUrl, null, null, etag, new Webservice.Callback() {
            @Override
            public void onSucceed(final Webservice.WebserviceResponse response) {
                if(response.code == HttpURLConnection.HTTP_NOT_MODIFIED && response.etag != null){
                    dataHandler.setUserProfile(null, response.etag);
                    return;
                }

                try {
                    JSONArray a = new JSONArray(response.data);
                    // An empty array means no profile matches this device and app. One is built
                    // locally, given the handler's current settings, serialized and created with a
                    // POST.
                    if (a.length() == 0) {
                        UserProfile p = new UserProfile(appName, device);
                        p.addSettings(dataHandler.getSettings());

                        // Creation goes to the collection endpoint without the query string. This
                        // inner wsUrl shadows the outer one.
                        String wsUrl = String.format("%s%s", url, WS_USERPROFILES);
                        String data = JSON.mapper.writeValueAsString(p);

                        // No etag is sent with the POST, and the created profile is reported with
                        // a null etag.
                        ws.raw(Webservice.HttpMethods.POST, wsUrl, null, data, null, new Webservice.Callback() {
                            @Override
                            public void onSucceed(Webservice.WebserviceResponse response) {
                                try {
                                    UserProfile s = JSON.mapper.readValue(response.data, UserProfile.class);
                                    // The settings taken from the handler replace whatever
                                    // settings the service returned in the profile.
                                    s.setSettings(dataHandler.getSettings());
                                    dataHandler.setUserProfile(s, null);
                                } catch (Exception e) {
                                    Log.e(TAG, "Error while creating user profile: ", e);
                                    dataHandler.setUserProfile(null, null);
                                }
                            }

                            @Override
                            public void onFailure(Webservice.WebserviceException e) {
                                Log.e(TAG, "Error while creating user profile: ", e);
                                dataHandler.setUserProfile(null, null);
                            }
                        });
                    } else {
                        // When several profiles match, only the first is used and a warning is
                        // logged.
                        if (a.length() > 1)
                            Log.w(TAG, "Several UserProfiles");

                        // The first array element is read as a string and bound to UserProfile,
                        // then given the handler's current settings before being reported with the
                        // response etag.
                        UserProfile s = JSON.mapper.readValue(a.getString(0), UserProfile.class);
                        s.setSettings(dataHandler.getSettings());
                        dataHandler.setUserProfile(s, response.etag);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "Error while getting user profile: ", e);
                    // Also catches serialization errors raised while preparing the POST, so the
                    // handler then gets a null profile and null etag.
                    dataHandler.setUserProfile(null, null);
                }
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                Log.e(TAG, "Error while getting location settings: ", e);
                dataHandler.setUserProfile(null, null);
            }
        });
    }

    @Override
    public void getProxiBeacons(String etag) {
        // Same pattern as getBeacons, bound to ProxiBeacon.
        ws.get(Webservice.ObjectType.PROXIBEACON, null, etag, new Webservice.Callback() {
            @Override
            public void onSucceed(final Webservice.WebserviceResponse response) {
                if(response.code == HttpURLConnection.HTTP_NOT_MODIFIED && response.etag != null){
                    dataHandler.setProxiBeacons(null, response.etag);
                    return;
                }

                ArrayList<ProxiBeacon> geoBeacon = null;
                try {
                    geoBeacon = new ArrayList<>();
                    JSONArray jsonBuildings = new JSONArray(response.data);
                    for (int i = 0; i < jsonBuildings.length(); i++) {
                        JSONObject d = jsonBuildings.getJSONObject(i);
                        try {
                            ProxiBeacon b = JSON.mapper.readValue(d.toString(), ProxiBeacon.class);
                            geoBeacon.add(b);
                        } catch (Exception interne) {
                            Log.e(TAG, "Proxibeacon with incorrect format, dismissing it", interne);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error while getting proxibeacons: ", e);
                    geoBeacon = null;
                } finally {
                    dataHandler.setProxiBeacons(geoBeacon, response.etag);
                }
            }

            @Override
            public void onFailure(Webservice.WebserviceException e) {
                Log.e(TAG, "Error while getting beacons: ", e);
                dataHandler.setProxiBeacons(null, null);
            }
        });
    }

    @Override
    public void updateUserProfile(final UserProfile profile) {
        try {
            // The local url shadows the field, so the field is read as this.url. The profile id
            // becomes the last path segment: root + "userprofiles/<id>".
            String url = String.format("%s%s/%s", this.url, WS_USERPROFILES, profile.id);
            String data = JSON.mapper.writeValueAsString(profile);

            // The whole profile is sent with a PUT and no etag. Only a successful response that
            // parses reaches the handler.
            ws.raw(Webservice.HttpMethods.PUT, url, null, data, null, new Webservice.Callback() {
                @Override
                public void onSucceed(final Webservice.WebserviceResponse response) {
                    try {
                        UserProfile s = JSON.mapper.readValue(response.data, UserProfile.class);
                        s.setSettings(dataHandler.getSettings());
                        // The updated profile, carrying the handler's current settings, is passed
                        // with a null etag and false as the third argument. No other outcome calls
                        // the handler.
                        dataHandler.setUserProfile(s, null, false);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onFailure(Webservice.WebserviceException e) {
                }
            });
        } catch (Exception ignored) {
        }

    }
}
