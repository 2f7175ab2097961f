/*
 * Stand-in for Google Play services' com.google.android.gms.location.GeofencingEvent (not served here):
 * reads the geofence transition, the geofences and the location out of the intent the geofencing
 * stand-in (GeofenceWatcher) sends.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    private static final String EXTRA_IDS = "com.google.android.location.intent.extra.geofence_ids";
    private static final String EXTRA_LATITUDES = "com.google.android.location.intent.extra.geofence_latitudes";
    private static final String EXTRA_LONGITUDES = "com.google.android.location.intent.extra.geofence_longitudes";
    private static final String EXTRA_RADII = "com.google.android.location.intent.extra.geofence_radii";
    private static final String EXTRA_TYPES = "com.google.android.location.intent.extra.geofence_transition_types";
    private static final String EXTRA_EXPIRATIONS = "com.google.android.location.intent.extra.geofence_expirations";
    private static final String EXTRA_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final int transition;
    private final List<Geofence> triggeringGeofences;
    /**
     * The triggering location is read from the intent and kept, but unlike Play services'
     * GeofencingEvent this stub gives no getTriggeringLocation() to read it back, and it holds no
     * error state, so hasError() and getErrorCode() have no counterpart here.
     */
    private final Location triggeringLocation;

    private GeofencingEvent(int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) return null;
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> fences = null;
        String[] ids = intent.getStringArrayExtra(EXTRA_IDS);
        if (ids != null) {
            double[] lats = intent.getDoubleArrayExtra(EXTRA_LATITUDES);
            double[] lngs = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
            float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
            int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
            long[] expirations = intent.getLongArrayExtra(EXTRA_EXPIRATIONS);
            fences = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                fences.add(new CircularGeofence(ids[i], lats[i], lngs[i], radii[i], types[i], expirations[i]));
            }
        }
        return new GeofencingEvent(transition, fences, (Location) intent.getParcelableExtra(EXTRA_LOCATION));
    }

    /** -1 when the intent carries no transition. */
    public int getGeofenceTransition() {
        return transition;
    }

    /** null when the intent carries no geofences. */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    /**
     * Stub-only inverse of fromIntent: it writes the same extras as parallel arrays, one slot per
     * geofence; in Play services the alert intent is filled in by the library itself, not by this
     * class.
     */
    static Intent toIntent(int transition, List<CircularGeofence> fences, Location location) {
        int n = fences.size();
        String[] ids = new String[n];
        double[] lats = new double[n];
        double[] lngs = new double[n];
        float[] radii = new float[n];
        int[] types = new int[n];
        long[] expirations = new long[n];
        for (int i = 0; i < n; i++) {
            CircularGeofence f = fences.get(i);
            ids[i] = f.requestId;
            lats[i] = f.latitude;
            lngs[i] = f.longitude;
            radii[i] = f.radius;
            types[i] = f.transitionTypes;
            expirations[i] = f.expirationDuration;
        }
        return new Intent()
                .putExtra(EXTRA_TRANSITION, transition)
                .putExtra(EXTRA_IDS, ids)
                .putExtra(EXTRA_LATITUDES, lats)
                .putExtra(EXTRA_LONGITUDES, lngs)
                .putExtra(EXTRA_RADII, radii)
                .putExtra(EXTRA_TYPES, types)
                .putExtra(EXTRA_EXPIRATIONS, expirations)
                .putExtra(EXTRA_LOCATION, location);
    }
}
