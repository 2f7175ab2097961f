/*
 * Stand-in for Google Play services' com.google.android.gms.location.Geofence (not served here):
 * a circular region whose entering and leaving is watched; see LocationServices.GeofencingApi.
 */
package com.google.android.gms.location;

/**
 * Builder throws for a missing request id, transition type, expiration or region. Dwell may be
 * requested, but this stub's watcher reports only enter and exit, and there is no loitering delay
 * to set, unlike Play services.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private long expirationDuration = Long.MIN_VALUE;
        private boolean regionSet;
        private double latitude;
        private double longitude;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            expirationDuration = durationMillis < 0 ? NEVER_EXPIRE : durationMillis;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            regionSet = true;
            return this;
        }

        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            if (transitionTypes == 0) throw new IllegalArgumentException("Transitions types not set.");
            if (expirationDuration == Long.MIN_VALUE) throw new IllegalArgumentException("Expiration not set.");
            if (!regionSet) throw new IllegalArgumentException("Geofence region not set.");
            return new CircularGeofence(requestId, latitude, longitude, radius, transitionTypes, expirationDuration);
        }
    }
}
