/*
 * Part of the stand-in for Google Play services' location API (not served here): LocationServices.GeofencingApi.
 * Watches the added geofences with every location android.location.LocationManager reports (its passive
 * provider sees the fixes of all providers) and, when the device enters or leaves one, sends the request's
 * PendingIntent filled in with the transition, the geofences and the location, for GeofencingEvent.fromIntent.
 * A geofence added again under the same request id replaces the earlier one; expired ones are dropped.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each fence keeps its last inside or outside state, which is null before its first fix, and
 * fences are checked only when a fix arrives. Matches are grouped so each PendingIntent is sent
 * once per transition type.
 */
final class GeofenceWatcher implements GeofencingApi {

    private static final class Watched {
        final CircularGeofence fence;
        final PendingIntent pendingIntent;
        final Context context;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;

        Watched(CircularGeofence fence, PendingIntent pendingIntent, Context context, int initialTrigger, long expiresAt) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
            this.context = context;
            this.initialTrigger = initialTrigger;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Watched> watched = new LinkedHashMap<>();
    private final android.location.LocationListener listener = this::onLocation;
    private LocationManager listeningOn;

    @Override
    public void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        if (pendingIntent == null) throw new NullPointerException("PendingIntent can not be null.");
        Context context = client.getContext().getApplicationContext() != null
                ? client.getContext().getApplicationContext() : client.getContext();
        long now = SystemClock.elapsedRealtime();
        for (Geofence geofence : request.getGeofences()) {
            CircularGeofence fence = (CircularGeofence) geofence;
            long expiresAt = fence.expirationDuration < 0 ? Long.MAX_VALUE : now + fence.expirationDuration;
            watched.put(fence.requestId, new Watched(fence, pendingIntent, context, request.getInitialTrigger(), expiresAt));
        }
        if (listeningOn == null) {
            listeningOn = FusedLocationUpdates.locationManager(context);
            // Only the passive provider is listened on, so fences are checked only when some other
            // request produces fixes. Play services, by contrast, asks for locations itself to
            // watch geofences.
            listeningOn.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, listener, Looper.getMainLooper());
        }
    }

    private void onLocation(Location location) {
        long now = SystemClock.elapsedRealtime();
        Map<PendingIntent, Map<Integer, List<CircularGeofence>>> events = new LinkedHashMap<>();
        Map<PendingIntent, Context> senders = new LinkedHashMap<>();
        for (Iterator<Watched> it = watched.values().iterator(); it.hasNext(); ) {
            Watched w = it.next();
            // Expiry is checked only here, so an expired fence stays watched until the next fix
            // arrives.
            if (now >= w.expiresAt) {
                it.remove();
                continue;
            }
            boolean inside = w.fence.contains(location);
            int transition = 0;
            if (w.inside == null) {
                if (inside && (w.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && (w.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
            } else if (inside != w.inside) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            w.inside = inside;
            if (transition != 0 && (w.fence.transitionTypes & transition) != 0) {
                events.computeIfAbsent(w.pendingIntent, k -> new LinkedHashMap<>())
                        .computeIfAbsent(transition, t -> new ArrayList<>()).add(w.fence);
                senders.put(w.pendingIntent, w.context);
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<CircularGeofence>>> event : events.entrySet()) {
            PendingIntent pendingIntent = event.getKey();
            for (Map.Entry<Integer, List<CircularGeofence>> byTransition : event.getValue().entrySet()) {
                try {
                    pendingIntent.send(senders.get(pendingIntent), 0,
                            GeofencingEvent.toIntent(byTransition.getKey(), byTransition.getValue(), location));
                } catch (PendingIntent.CanceledException e) {
                    watched.values().removeIf(w -> w.pendingIntent.equals(pendingIntent));
                    break;
                }
            }
        }
        if (watched.isEmpty() && listeningOn != null) {
            listeningOn.removeUpdates(listener);
            listeningOn = null;
        }
    }
}
