/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (not served here):
 * connect() succeeds on the main looper (there is no Play services app to reach) and calls onConnected;
 * disconnect() ends what was started through the client (e.g. location updates).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * In this stub connecting never fails, because it always succeeds on the main looper's next turn.
 * The failed listeners are only stored and removed, and onConnectionSuspended is never called.
 * Play services, by contrast, reports failures and suspensions to them.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<ConnectionCallbacks> connectionCallbacks;
    private final Set<OnConnectionFailedListener> failedListeners;
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private int state = DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = new LinkedHashSet<>(builder.connectionCallbacks);
        failedListeners = new LinkedHashSet<>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    /**
     * A call while connecting or connected is ignored, and a disconnect() before the posted task
     * runs cancels it, because the task checks the state again.
     */
    public void connect() {
        if (state != DISCONNECTED) return;
        state = CONNECTING;
        handler.post(() -> {
            if (state != CONNECTING) return;
            state = CONNECTED;
            for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                if (state == CONNECTED && connectionCallbacks.contains(callbacks)) callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        state = DISCONNECTED;
        List<Runnable> actions = new ArrayList<>(onDisconnect);
        onDisconnect.clear();
        for (Runnable action : actions) action.run();
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        connectionCallbacks.remove(listener);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }

    /** Stand-in: an API reached through this client hands in what disconnect() must stop. */
    public void onDisconnect(Runnable action) {
        onDisconnect.add(action);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            if (context == null) throw new NullPointerException("Context must not be null");
            this.context = context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            if (api == null) throw new NullPointerException("Api must not be null");
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            connectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) throw new IllegalArgumentException("must call addApi() to add at least one API");
            return new GoogleApiClient(this);
        }
    }
}
