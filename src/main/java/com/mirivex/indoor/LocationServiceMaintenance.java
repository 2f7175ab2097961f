/*
 * Reports beacon health to the maintenance web service. Beacons heard in scans go into a working
 * set. Beacons within 5 m of the computed position on the same floor that were not heard go into a
 * warning set. Every five minutes a Handler-posted runnable starts a Webservice task that posts
 * both sets, and both are cleared on success. isReady blocks onUpdate during an upload, and
 * disconnect triggers a last upload only when none is in progress, after which scheduling stops.
 */
package com.mirivex.indoor;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

class LocationServiceMaintenance {

    /**
     * Webservice
     */
    private static final String WS_URL = GoIndoor.url + "ws/v2/services/maintenance";
    /**
     * Webservice key: success
     */
    private static final String WS_KEY_SUCCESS = "success";
    /**
     * Webservice key: warning beacons
     */
    private static final String WS_KEY_WARNING = "warningBeacons";
    /**
     * Webservice key: working beacons
     */
    private static final String WS_KEY_WORKING = "workingBeacons";
    /**
     * Webservice response: status ok
     */
    private static final int WS_STATUS_OK = 200;
    /**
     * Webservice updating interval
     */
    private static final long WS_UPDATE_TIME = TimeUnit.MINUTES.toMillis(5);

    /**
     * Beacon IDs heard since the last successful upload. The linked sets drop duplicates and keep
     * first-insertion order, which is the order they are sent in.
     */
    private Set<String> seenToUpdate;
    /**
     * Beacon IDs found near the position but not heard. An ID leaves this set as soon as a later
     * scan hears that beacon.
     */
    private Set<String> warningToUpdate;

    /**
     * Metres, the unit Location.distanceBetween reports.
     */
    private static final double RADIUS = 5.0;

    private boolean isReady;
    private boolean isDisconnecting;

    private DataHandler dataHandler;

    private Handler handler;

    LocationServiceMaintenance(DataHandler dataHandler) {
        this.dataHandler = dataHandler;

        this.seenToUpdate = new LinkedHashSet<>();
        this.warningToUpdate = new LinkedHashSet<>();

        handler = new Handler();
        isReady = true;

        handler.postDelayed(runnableUpdate, WS_UPDATE_TIME);
    }

    /**
     * Skipped while an upload runs. Heard beacons are moved out of the warnings first; then every
     * beacon on the result's floor within RADIUS that is absent from the scan is flagged. E.g. an
     * unheard beacon 4.2 m away is added to warnings, and if the next scan hears it, it leaves
     * warnings and joins the seen set. One 6 m away is never flagged.
     */
    void onUpdate(final GoIndoorMap map, final LocationResult result) {

        if (isReady) {
            for (String mac : map.keySet()) {
                warningToUpdate.remove(map.getBeacon(mac).getId());
                seenToUpdate.add(map.getBeacon(mac).getId());
            }

            // distanceBetween writes the distance into [0] and, with room for it, the initial
            // bearing into [1]; only [0] is read.
            float[] distance = new float[2];
            for (Beacon beacon : dataHandler.getBeacons()) {
                if (beacon.floorNumber == result.floorNumber) {
                    Location.distanceBetween(beacon.getLatitude(), beacon.getLongitude(), result.latitude, result.longitude, distance);
                    if (distance[0] <= RADIUS) {
                        // A null lookup by identifier means this beacon was not among the ones
                        // just scanned.
                        if (map.getBeacon(beacon.getIdentifier()) == null) {
                            warningToUpdate.add(beacon.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * When an upload is already running (isReady false), no extra one is posted. The running task
     * sees isDisconnecting in onPostExecute and ends the cycle instead.
     */
    void disconnect() {
        this.isDisconnecting = true;
        if (isReady) {
            handler.removeCallbacks(runnableUpdate);
            handler.post(runnableUpdate);
        }
    }

    private Runnable runnableUpdate = new Runnable() {
        @Override
        public void run() {
            new Webservice().execute();
        }
    };

    private class Webservice extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Blocks onUpdate from changing either set while they are serialized in the
            // background.
            isReady = false;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            HttpURLConnection urlConnection;
            boolean result;
            try {
                URL url = new URL(WS_URL);
                urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestProperty("workspace", dataHandler.getGo().account);
                    urlConnection.setRequestProperty("password", dataHandler.getGo().password);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Cache-Control", "no-cache");
                    urlConnection.setDoOutput(true);
                    urlConnection.setChunkedStreamingMode(0);

                    OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());

                    JSONObject data = new JSONObject();

                    data.put(WS_KEY_WARNING, new JSONArray(warningToUpdate));
                    data.put(WS_KEY_WORKING, new JSONArray(seenToUpdate));

                    os.write(data.toString().getBytes());

                    os.flush();
                    os.close();

                    // An error status makes getInputStream throw, so the request ends up false
                    // through the catch.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    StringBuilder sb = new StringBuilder();

                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    bufferedReader.close();

                    if (urlConnection.getResponseCode() == WS_STATUS_OK) {
                        JSONObject response = new JSONObject(sb.toString());
                        result = response.getBoolean(WS_KEY_SUCCESS);
                    } else result = false;
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Both sets are emptied only on success; after a failure they carry over into the next
            // five-minute batch.
            if (success) {
                seenToUpdate.clear();
                warningToUpdate.clear();
            }
            // With isDisconnecting set, the task neither reschedules nor re-enables updates.
            if (!isDisconnecting) {
                handler.postDelayed(runnableUpdate, WS_UPDATE_TIME);
                isReady = true;
            }
        }
    }
}
