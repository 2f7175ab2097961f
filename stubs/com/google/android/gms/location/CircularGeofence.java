/*
 * Part of the stand-in for Google Play services' location API (not served here): the Geofence that
 * Geofence.Builder makes, a circle around a point.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * The constructor checks the values, so Geofence.Builder.build throws for a bad latitude,
 * longitude or radius, or for a request id over 100 characters. contains counts a fix as inside
 * when its point lies within the radius, ignoring the fix's accuracy.
 */
final class CircularGeofence implements Geofence {

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;
    final long expirationDuration;

    CircularGeofence(String requestId, double latitude, double longitude, float radius, int transitionTypes,
                     long expirationDuration) {
        if (latitude < -90 || latitude > 90) throw new IllegalArgumentException("invalid latitude: " + latitude);
        if (longitude < -180 || longitude > 180) throw new IllegalArgumentException("invalid longitude: " + longitude);
        if (!(radius > 0)) throw new IllegalArgumentException("invalid radius: " + radius);
        if (requestId.length() > 100) throw new IllegalArgumentException("requestId is longer than 100 characters: " + requestId);
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expirationDuration = expirationDuration;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    @Override
    public String toString() {
        return "Geofence[" + requestId + " (" + latitude + "," + longitude + ") r=" + radius + "m]";
    }
}
