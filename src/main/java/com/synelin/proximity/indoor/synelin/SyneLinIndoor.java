package com.synelin.proximity.indoor.synelin;

import android.content.Context;

/*
 * Holds the indoor location settings, created through the Builder class.
 */

public class SyneLinIndoor {

    /** Location type average */
    public static final int LOCATION_TYPE_AVERAGE = 0;
    /** Location type closest */
    public static final int LOCATION_TYPE_CLOSEST = 1;
    /** Location type project */
    public static final int LOCATION_TYPE_PROJECT = 2;

    private String account;
    private String password;
    private ConnectCallback connectCallback;
    /**
     * Expected to be one of the LOCATION_TYPE_* constants. The builder accepts any int and leaves
     * 0, LOCATION_TYPE_AVERAGE, when unset.
     */
    private int locationType;
    /**
     * The update period. The builder defaults it to 1000, and this class fixes no unit for it.
     */
    private long locationUpdate;
    private boolean isLocationRunning;
    private boolean isDebug;
    private Context context;
    private LocationBroadcast br;

    /**
     * The count argument becomes locationType and time becomes locationUpdate. Callers must pass
     * them in that order.
     */
    private SyneLinIndoor(Context context, String account, String password, ConnectCallback connectCallback,
                         int count, long time, boolean isDebug) {
        this.context = context;
        this.account = account;
        this.password = password;
        this.connectCallback = connectCallback;
        this.locationType = count;
        this.locationUpdate = time;
        this.isDebug = isDebug;
        isLocationRunning = false;
    }

    /**
     * Stops locating if it is running
     */
    public void disconnect() {
        // Stopping goes through stopLocate, so the stop logic lives in one place.
        if (isLocationRunning) {
            stopLocate();
        }
    }

    /**
     * Keeps the given receiver if locating is not running
     * @param br the broadcast receiver
     */
    public void startLocate(LocationBroadcast br) {
        if (!isLocationRunning) {
            // A receiver is kept only while locating is not running. One passed while running is
            // dropped, and the earlier receiver stays.
            this.br = br;
        }
    }

    /**
     * Marks locating as stopped
     */
    public void stopLocate() {
        // Calling this when not running changes nothing, so repeated calls are harmless.
        if (isLocationRunning) {
            isLocationRunning = false;
        }
    }

    /**
     * Callbacks for the connection result
     */
    public interface ConnectCallback {
        /**
         * Called when the connection succeeds
         */
        void onConnected();

        /**
         * Called when the connection fails
         * @param exception the exception class
         */
        void onConnectFailure(Exception exception);
    }

    /**
     * Builder class used to create SyneLinIndoor.
     */
    public static class Builder {
        private String account;
        private String password;
        private ConnectCallback connectCallback;
        private int locationType;
        /**
         * Used when setLocationUpdate is never called.
         */
        private long locationUpdate = 1000;
        private boolean isDebug = false;
        private Context context;

        /**
         * @param account the account
         * @return Builder class
         */
        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }
        /**
         * @param password the password
         * @return Builder class
         */
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * @param time the location update period
         * @return Builder class
         */
        public Builder setLocationUpdate(long time) {
            this.locationUpdate = time;
            return this;
        }

        /**
         * @param debug true/false
         * @return Builder class
         */
        public Builder setDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        /**
         * <p>The location type: average, closest or project</p><br>
         * @param type the location type
         * @return Builder class
         */
        public Builder setLocationType(int type) {
            this.locationType = type;
            return this;
        }

        /**
         * <p>This is the callback for connected</p><br>
         * @param callback the callback
         * @return Builder class
         */
        public Builder setConnectCallback(ConnectCallback callback) {
            this.connectCallback = callback;
            return this;
        }

        /**
         * <p>This is app context</p><br>
         * @param context the context
         * @return Builder class
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * @return the SyneLinIndoor instance
         * @throws IllegalArgumentException if the context or the connect callback is missing
         */
        public SyneLinIndoor build() throws IllegalArgumentException {

            // If missing the CONTEXT
            if(context == null) {
                throw new IllegalArgumentException("Context is missing");
            }

            // If missing the ConnectCallback
            if (connectCallback == null) {
                throw new IllegalArgumentException("Connect callback is missing");
            }

            // Argument order must match the private constructor: locationType goes to count and
            // locationUpdate goes to time.
            return new SyneLinIndoor(context, account, password, connectCallback, locationType, locationUpdate, isDebug);
        }
    }
}
