/*
 * Collects the best location seen for each known asset and posts the batch as a JSON array to the
 * assets web service every five minutes. onScanUpdate fills the toUpdate map from scan results. A
 * Handler-posted runnable then starts a Webservice task that serializes every pending AssetResult
 * and posts it, clearing the map when the reply reports success. isReady gates onScanUpdate and is
 * false while an upload runs. disconnect forces one immediate upload and stops further scheduling.
 */
package com.mirivex.indoor;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

class LocationServiceAssets {

    /** Webservice path */
    private static final String WS_URL = GoIndoor.url + "ws/v2/services/assets";
    /** Webservice key: success */
    private static final String WS_KEY_SUCCESS = "success";
    /** Webservice response: status ok */
    private static final int WS_STATUS_OK = 200;
    /** Webservice updating interval */
    private static final long WS_UPDATE_TIME = TimeUnit.MINUTES.toMillis(5);

    private final DataHandler dataHandler;

    /**
     * Pending reports keyed by asset identifier, at most one per asset. The map is cleared only
     * after a successful upload, so after a failure its entries go out again with the next batch.
     */
    private Map<String,AssetResult> toUpdate;

    private boolean isDisconnecting;
    private boolean isReady;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the constructor must run on
     * a thread that has one; the runnable, and with it AsyncTask.execute, runs on that thread.
     */
    private Handler handler;

    LocationServiceAssets(final DataHandler dataHandler) {
        this.handler = new Handler();
        this.toUpdate = new HashMap<>();
        this.isDisconnecting = isReady = false;
        this.dataHandler = dataHandler;
        // The first upload fires five minutes after construction.
        handler.postDelayed(runnableUpdateWs, WS_UPDATE_TIME);
        isReady = true;
    }

    /**
     * Keeps, for each scanned MAC that maps to a known asset, the lowest accuracy value seen so
     * far; other MACs are skipped. Nothing is recorded while isReady is false, which covers the
     * span of an upload and everything after disconnect.
     */
    void onScanUpdate(final GoIndoorMap map, final LocationResult result) {
        if (isReady) {
            for (String mac : map.keySet()) {
                Asset asset = this.dataHandler.getAssets(mac);

                if (asset == null) continue;

                // Rounded up for storage, e.g. 2.3 becomes 3. The comparison below uses the
                // unrounded value against the stored rounded one, so a later 2.9 still beats a
                // stored 3 and replaces it.
                int accuracy = (int)Math.ceil(map.getAccuracy(asset.getIdentifier()));
                AssetResult aResult = this.toUpdate.get(asset.getIdentifier());
                // If asset is already stored just update if new accuracy is better
                // Or store the asset in any case
                if (aResult == null ||  map.getAccuracy(asset.getIdentifier()) < aResult.accuracy) {
                    this.toUpdate.put(asset.getIdentifier(), new AssetResult(asset, result, accuracy));
                }
            }
        }
    }

    /**
     * Cancels the pending delayed upload and posts one to run right away. Because isDisconnecting
     * is set first, that upload's onPostExecute neither reschedules nor sets isReady back to true.
     */
    void disconnect() {
        this.isDisconnecting = true;
        handler.removeCallbacks(runnableUpdateWs);
        handler.post(runnableUpdateWs);
    }

    private Runnable runnableUpdateWs = new Runnable() {
        @Override
        public void run() {
            new Webservice().execute();
        }
    };

    private class Webservice extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts, so onScanUpdate stops adding
            // to toUpdate while the map is serialized in the background.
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
                    // A chunk length of 0 selects the default chunk size, so the body can be
                    // streamed without knowing its length first.
                    urlConnection.setChunkedStreamingMode(0);

                    OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());

                    JSONArray data = new JSONArray();

                    for (AssetResult aResult : toUpdate.values()) {
                        data.put(aResult.toJsonObject());
                    }

                    os.write(data.toString().getBytes());

                    os.flush();
                    os.close();

                    // For error statuses getInputStream throws an IOException, which the outer
                    // catch turns into false before the status check below is reached.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    StringBuilder sb = new StringBuilder();

                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    bufferedReader.close();

                    if(urlConnection.getResponseCode() == WS_STATUS_OK) {
                        JSONObject response = new JSONObject(sb.toString());
                        result = response.getBoolean(WS_KEY_SUCCESS);
                    }
                    else result = false;
                } finally{
                    // Runs whether the exchange succeeded or threw, so the connection is released
                    // on every path.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Only a confirmed upload drops the batch. Since onScanUpdate was gated off for the
            // whole request, clearing removes exactly the entries that were sent.
            if (success) toUpdate.clear();
            // After disconnect the cycle ends here and isReady stays false, so later scans are
            // ignored.
            if (!isDisconnecting){
                handler.postDelayed(runnableUpdateWs, WS_UPDATE_TIME);
                isReady = true;
            }
        }
    }

    /**
     * One position report for a single asset, in the shape the assets web service receives.
     */
    private class AssetResult {

        String assetId;
        String buildingId;
        String floorId;
        int floornumber;
        String placeId;
        int accuracy;
        double x;
        double y;
        String dateTime;

        /**
         * Built from a scan: x takes the longitude and y the latitude, placeId stays null, and
         * dateTime is the current time as an ISO-8601 UTC string with seconds.
         */
        AssetResult(final Asset asset, final LocationResult result, final int accuracy) {
            this.assetId = asset.id;
            this.buildingId = result.building;
            this.floorId = result.floor;
            this.floornumber = result.floorNumber;
            this.accuracy = accuracy;
            this.x = result.longitude;
            this.y = result.latitude;
            this.dateTime = Utils.getIso8601UTCDateStringWithSeconds(new Date());
        }

        AssetResult(final String assetId, final String buildingId, final String floorId, final int floorNumber, final String placeId,
                    final int accuracy, final double x, final double y, final String dateTime ) {
            this.assetId = assetId;
            this.buildingId = buildingId;
            this.floorId = floorId;
            this.floornumber = floorNumber;
            this.placeId = placeId;
            this.accuracy = accuracy;
            this.x = x;
            this.y = y;
            this.dateTime = dateTime;
        }

        /**
         * org.json drops a key whose value is null, so placeId is left out for scan-built results.
         * If any put throws, for example on a NaN coordinate, an empty object is returned so the
         * batch still serializes.
         */
        public JSONObject toJsonObject() {
            final JSONObject json;
            try{
                json = new JSONObject();
                json.put("assetId", this.assetId);
                json.put("buildingId", this.buildingId);
                json.put("floorId", this.floorId);
                json.put("floorNumber", this.floornumber);
                json.put("placeId", this.placeId);
                json.put("accuracy", this.accuracy);
                json.put("x", this.x);
                json.put("y", this.y);
                json.put("dateTime", this.dateTime);
            } catch (Exception e){
                return new JSONObject();
            }
            return json;
        }

    }

}
