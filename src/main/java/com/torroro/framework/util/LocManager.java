/*
 * Wraps the Android location service in one shared object that listens to GPS and network
 * providers, keeps the latest fix and passes fixes better than a set accuracy on to registered
 * listeners. getInstance builds it once and seeds the location from the providers' cached fixes.
 * setNeed picks the providers, start registers them, and stop (or the one-shot flag on the first
 * update) unregisters them.
 */
package com.torroro.framework.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.Vector;

public class LocManager implements LocationListener {

    // this class uses Singleton pattern
    private static LocManager instance;

    /**
     * Not synchronized, so the first caller's context is the one used to reach the system service
     * and seed the location; later contexts are ignored here.
     */
    public static LocManager getInstance(Context context) {
        if (instance == null)
            instance = new LocManager(context);

        return instance;
    }

    private LocationManager locationManager;
    private Location lastLocation;
    /**
     * NEED_GPS and NEED_NETWORK are read only in start, so a setNeed call takes effect on the next
     * start.
     */
    private boolean removeUpdates = false, NEED_GPS = true, NEED_NETWORK = true;
    /**
     * Fixes whose reported accuracy radius is 50 m or more are dropped: 49.9 passes, 50 does not.
     */
    private float ACCURACY_METER = 50;
    private Vector<LocManagerListener> listeners = new Vector<>();

    @SuppressLint("MissingPermission")
    private LocManager(Context context) {
        // initialize location manager
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (LocManager.checkPermission(context)) {
            // fetch last location
            Location lastLocationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location lastLocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            // The network fix wins only if it is newer and its radius is under twice the GPS
            // radius. With GPS at 10 m, a newer 19 m network fix is taken and a 20 m one is not.
            // If either fix is missing, the GPS fix is kept, which may be null.
            if (lastLocationNetwork != null && lastLocationGPS != null && lastLocationNetwork.getTime() > lastLocationGPS.getTime() &&
                    lastLocationNetwork.getAccuracy() < lastLocationGPS.getAccuracy() * 2)
                lastLocation = lastLocationNetwork;
            else
                lastLocation = lastLocationGPS;
        }
    }

    public void setNeed(boolean need_GPS, boolean need_network) {
        this.NEED_GPS = need_GPS;
        this.NEED_NETWORK = need_network;
    }

    public boolean getProviderEnabled() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void addListener(LocManagerListener l) {
        // The contains check keeps each listener registered once, so it is notified once per fix.
        if (!listeners.contains(l))
            listeners.add(l);
    }

    public void removeListener(LocManagerListener l) {
        if (listeners.contains(l))
            listeners.remove(l);
    }

    @SuppressLint("MissingPermission")
    public void start(Context context, boolean removeUpdatesOnLocationChanged) {
        if (context == null || !checkPermission(context))
            return;

        // Clearing earlier registrations first means a provider switched off through setNeed stops
        // reporting.
        stop(context);

        removeUpdates = removeUpdatesOnLocationChanged;

        // register the listener for location manager
        if (locationManager != null && checkPermission(context)) {
            if (NEED_GPS)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

            if (NEED_NETWORK)
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    @SuppressLint("MissingPermission")
    public void stop(Context context) {
        if (locationManager != null && checkPermission(context))
            locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (removeUpdates) {
            removeUpdates = false;
            // A null context passes checkPermission, so this stop still unregisters without a
            // context.
            stop(null);
        }

        if (location.getAccuracy() < ACCURACY_METER) {
            this.lastLocation = location;
            // Each listener gets the same accepted fix, in the order the listeners were added.
            for (int i = 0; i < listeners.size(); i++)
                listeners.elementAt(i).onNewLocation(lastLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    // check if user has accepted the location permission or not
    public static boolean checkPermission(Context context) {
        // A null context counts as granted, which lets the internal stop(null) run.
        if (context == null)
            return true;
        else
            return !(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }
}
