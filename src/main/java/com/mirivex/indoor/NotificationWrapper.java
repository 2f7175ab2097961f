/*
 * Tracks one notification's geofence state for its place. A single int packs two flag groups:
 * processing flags in the low four bits and triggered flags in the next four. The constructor
 * builds the PlaceGeometry from this wrapper and starts with state 0. setProcess, trigger and
 * reset move flags between the groups and stamp the times. isInside and isConsidered test a
 * location against the geometry.
 */
package com.mirivex.indoor;

import android.location.Location;

class NotificationWrapper {
    static final int MASK_E = 0x1;
    static final int MASK_I = 0x2;
    static final int MASK_O = 0x4;
    static final int MASK_N = 0x8;

    /**
     * A flag's triggered bit is its processing bit shifted left by MASK_SHIFT. For example, MASK_O
     * (0x4) is triggered at 0x40, inside MASK_TRIGGERED (0xF0).
     */
    static final int MASK_PROCESS = 0xF;
    static final int MASK_TRIGGERED = 0xF0;
    static final int MASK_SHIFT = 4;

    Notification notification;
    Place place;
    PlaceGeometry geometry;

    int state;
    long lastTimeChanged;
    long lastTimeTriggered;

    NotificationWrapper(Notification notification, Place place) {
        this.notification = notification;
        this.place = place;
        this.state = 0;

        this.geometry = new PlaceGeometry(this);
    }

    boolean isProcessing() {
        return (state & MASK_PROCESS) != 0;
    }
    boolean isProcessing(int mask){
        return (state & MASK_PROCESS & mask) != 0;
    }
    boolean isTriggered(int mask){
        // The triggered nibble is shifted down before masking, so callers pass the same low mask
        // used for processing. For example, state 0x20 with MASK_I gives 0x2 & 0x2, which is true.
        return (mask & (state & MASK_TRIGGERED) >> MASK_SHIFT) != 0;
    }

    /**
     * The mask is applied unshifted, so pass only low-bit flags. Each call refreshes
     * lastTimeChanged, even when the bit was already set.
     */
    void setProcess(int mask){
        state |= mask;
        lastTimeChanged = System.currentTimeMillis();
    }

    void clearProcess(int mask){
        state &= ~mask;
    }

    private void setTrigger(int mask){
        state |= (mask << MASK_SHIFT);
    }

    private void clearTrigger(int mask){
        state &= ~(mask << MASK_SHIFT);
    }

    /**
     * Moves the given flags from processing to triggered and stamps lastTimeTriggered;
     * lastTimeChanged keeps its value.
     */
    void trigger(int mask){
        clearProcess(mask);
        setTrigger(mask);
        lastTimeTriggered = System.currentTimeMillis();
    }
    void reset(){
        // clearProcess applies the mask unshifted, so 0xFF clears both the processing and the
        // triggered bits.
        clearProcess(0xFF);
        lastTimeChanged = 0;
        lastTimeTriggered = 0;
    }

    boolean isInside(LocationResult location) {
        // x is longitude and y is latitude, which the BOX and POLYGON tests below rely on.
        Point p = new Point(location.longitude, location.latitude);

        switch (geometry.type) {
            case CIRCLE:
            case MARKER:
                float[] result = new float[2];
                // distanceBetween writes the distance in metres into result[0]. A point exactly on
                // the radius counts as outside.
                Location.distanceBetween(place.getLatitude(), place.getLongitude(), location.latitude, location.longitude, result);

                return result[0] < geometry.radius;
            case BOX:
                // Treats point 0 as the lower corner and point 1 as the upper one; points on an
                // edge count as inside.
                return !(p.x < geometry.points.get(0).x || p.x > geometry.points.get(1).x || p.y < geometry.points.get(0).y || p.y > geometry.points.get(1).y);
            case POLYGON:
                // A nonzero winding number counts as inside.
                return p.windingNumber(geometry.points) != 0;
            default:
                return false;
        }
    }

    /**
     * Uses the same distance test as isInside, but only CIRCLE and MARKER geometries can return
     * true.
     */
    boolean isConsidered(LocationResult location) {
        switch (geometry.type) {
            case CIRCLE:
            case MARKER:
                float[] result = new float[2];
                Location.distanceBetween(place.getLatitude(), place.getLongitude(), location.latitude, location.longitude, result);

                return result[0] < geometry.radius;
            default:
                return false;
        }
    }
}
