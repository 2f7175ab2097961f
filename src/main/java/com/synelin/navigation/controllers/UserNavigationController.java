/*
 * Merges three position and motion sources into one event stream for the screens that use it. A
 * GPS handler, a beacon handler and a sensors handler each get a listener in the constructor, and
 * their updates are re-sent through this dispatcher's own listeners under INavigation event codes.
 * GPS and beacon fixes are wrapped as IMapLocation objects marked as outdoor or indoor, kept in
 * gpsLocation and beaconLocation, and handed to the home screen's near-you collection when that
 * feature is on. The annotated lifecycle callbacks pass create, resume, pause and destroy on to
 * the handlers. While recording is true, a RouteRecorder logs the raw GPS and beacon data.
 */
package com.synelin.navigation.controllers;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.navigation.interfaces.AbstractEventDispatcher;
import com.synelin.navigation.interfaces.GeoLocation;
import com.synelin.navigation.interfaces.IBeaconModelData;
import com.synelin.navigation.interfaces.IEventListener;
import com.synelin.navigation.interfaces.ILocation;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.navigation.interfaces.INavigation;
import com.synelin.navigation.location.BeaconLocationHandler;
import com.synelin.navigation.location.GpsLocationHandler;
import com.synelin.navigation.location.SensorsHandler;
import com.synelin.navigation.util.RouteRecorder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.config.ConfigClass;

import java.util.Collection;
import java.util.Date;

import org.altbeacon.beacon.Beacon;

public class UserNavigationController extends AbstractEventDispatcher implements INavigation, LifecycleObserver {
    static final String TAG = UserNavigationController.class.getSimpleName();
    /**
     * Latest GPS fix. The GPS wrapper objects read this field on every call, so a wrapper handed
     * out earlier reports the newest fix rather than the one it was built for.
     */
    ILocation gpsLocation;
    /**
     * Latest indoor location, set by beacon map updates or by addBeaconLocation.
     */
    IMapLocation beaconLocation;
    GpsLocationHandler gpsLocationHandler;
    public BeaconLocationHandler beaconLocationHandler;
    SensorsHandler sensorsHandler;

    /**
     * isNavigating is changed only by start and stop. startRecording keeps recording true only
     * while rec holds a started RouteRecorder, and demoMode mirrors what was last passed to the
     * beacon handler.
     */
    boolean isNavigating = false;
    boolean recording = false;
    boolean demoMode = false;
    RouteRecorder rec;

    private AppCompatActivity mCtx;
    private Lifecycle mLifecycle;

    /**
     * Builds and wires the three handlers but does not start them; they are started through the
     * lifecycle callbacks below. iBeaconModelData goes straight to the beacon handler.
     */
    public UserNavigationController(final AppCompatActivity mCtx, Lifecycle lifecycle, IBeaconModelData iBeaconModelData) {
        this.mCtx = mCtx;
        this.mLifecycle = lifecycle;

        this.gpsLocationHandler = new GpsLocationHandler(this.mCtx, this.mLifecycle);
        this.gpsLocationHandler.addEventListener(new IEventListener() {
            @Override
            public void onEvent(int type, Object event) {
                // Other GPS event types are ignored.
                if(type == GpsLocationHandler.EVENT_LOCATION_UPDATE) {
                    final ILocation geoLocation = (ILocation) event;
                    UserNavigationController.this.gpsLocation = geoLocation;
                    // Outdoor wrapper. An empty level id, isGPSSignal true and isInside false tell
                    // listeners that this fix came from GPS and not from beacons.
                    IMapLocation mapLocation = new IMapLocation() {
                        @Override
                        public double getLat() {
                            return UserNavigationController.this.gpsLocation.getLat();
                        }

                        @Override
                        public double getLng() {
                            return UserNavigationController.this.gpsLocation.getLng();
                        }

                        @Override
                        public String getLevelId() {
                            return "";
                        }

                        @Override
                        public double getTimestamp() {
                            // Returns the wall-clock time of the call in milliseconds, not the
                            // time of the fix.
                            return (new Date()).getTime();
                        }

                        @Override
                        public String getRegion() {
                            // The region is looked up in the app config from the current
                            // coordinates on each call. The same lookup runs twice, once for the
                            // debug log and once for the result.
                            ConfigManager configManager = ConfigManager.getInstance();
                            ConfigClass configClass = configManager.getConfig(AppApplication.app);
                            Log.d("lol","outdoor : " + configClass.getRegionFromLatLng(new LatLng(
                                    UserNavigationController.this.gpsLocation.getLat(),
                                    UserNavigationController.this.gpsLocation.getLng())
                            ));
                            return configClass.getRegionFromLatLng(new LatLng(
                                    UserNavigationController.this.gpsLocation.getLat(),
                                    UserNavigationController.this.gpsLocation.getLng())
                            );
                        }

                        @Override
                        public Boolean isGPSSignal() {
                            return true;
                        }

                        @Override
                        public Boolean isInside() {
                            return false;
                        }
                    };
                    // Near-you items are collected only when the owning activity is the home
                    // screen and the app-wide switch is on.
                    if(mCtx instanceof HomeActivity) {
                        if(AppApplication.IS_NEAR_YOU_ENABLED) {
                            ((HomeActivity)mCtx).collectNearYouItems(mapLocation);
                        }
                    }

                    // GPS fixes go out under EVENT_USER_MAP_LOCATION_UPDATE, the same code beacon
                    // fixes use, so listeners tell them apart by isGPSSignal or isInside.
                    UserNavigationController.this.notifyEventListeners(INavigation.EVENT_USER_MAP_LOCATION_UPDATE, mapLocation);

                    // rec is set whenever recording is true. The payload is cast to GeoLocation,
                    // so the GPS handler's event object must be that type.
                    if(UserNavigationController.this.recording) {
                        UserNavigationController.this.rec.logGps((GeoLocation) geoLocation);
                    }
                }
            }
        });

        // The handler receives this controller as well as the activity and lifecycle. demoMode is
        // still false here, so the handler starts in live mode until setDemoMode is called.
        this.beaconLocationHandler = new BeaconLocationHandler(this.mCtx, this, this.mLifecycle, iBeaconModelData);
        this.beaconLocationHandler.setDemoMode(this.demoMode);
        this.beaconLocationHandler.addEventListener(new IEventListener() {
            @Override
            public void onEvent(int type, Object event) {
                switch(type) {
                    case BeaconLocationHandler.EVENT_VISIBLE_BEACONS_UPDATE:
                        UserNavigationController.this.notifyEventListeners(INavigation.EVENT_VISIBLE_BEACONS_UPDATE, event);
                        if(UserNavigationController.this.recording) {
                            // Raw visible beacons are recorded only after listeners have been
                            // told.
                            UserNavigationController.this.rec.logBeacons((Collection<Beacon>) event);
                        }
                        break;
                    case BeaconLocationHandler.EVENT_MAP_LOCATION_UPDATE:
                        // Captured as final so the wrapper below hands every coordinate, level and
                        // timestamp call to this fix. Unlike the GPS wrapper, it does not follow
                        // later updates.
                        final IMapLocation sourceLocation = (IMapLocation) event;
                        IMapLocation mapLocation = new IMapLocation() {
                            @Override
                            public double getLat() {
                                return sourceLocation.getLat();
                            }

                            @Override
                            public double getLng() {
                                return sourceLocation.getLng();
                            }

                            @Override
                            public String getLevelId() {
                                return sourceLocation.getLevelId();
                            }

                            @Override
                            public double getTimestamp() {
                                return sourceLocation.getTimestamp();
                            }

                            @Override
                            public String getRegion() {
                                ConfigManager configManager = ConfigManager.getInstance();
                                ConfigClass configClass = configManager.getConfig(AppApplication.app);
                                // The region is resolved from the config on each call, as in the
                                // GPS wrapper.
                                return configClass.getRegionFromLatLng(new LatLng(sourceLocation.getLat(), sourceLocation.getLng()));
                            }

                            @Override
                            public Boolean isGPSSignal() {
                                return false;
                            }

                            @Override
                            public Boolean isInside() {
                             return true;
                            }

                        };

                        // Stored before listeners are notified, so a listener that calls
                        // getBeaconLocaton sees this fix.
                        UserNavigationController.this.beaconLocation = mapLocation;
                        if(mCtx instanceof HomeActivity) {
                            if(AppApplication.IS_NEAR_YOU_ENABLED) {
                                ((HomeActivity)mCtx).collectNearYouItems(mapLocation);
                            }
                        }
                        UserNavigationController.this.notifyEventListeners(INavigation.EVENT_USER_MAP_LOCATION_UPDATE, mapLocation);
                        break;
                    // Beacon-list updates are passed through unchanged, and unknown types are
                    // dropped.
                    case BeaconLocationHandler.EVENT_BEACONS_UPDATE:
                        UserNavigationController.this.notifyEventListeners(INavigation.EVENT_BEACONS_UPDATE, event);
                        break;
                    default:
                        break;
                }
            }
        });

        this.sensorsHandler = new SensorsHandler(this.mCtx, this.mLifecycle);
        // The sensors handler is registered with the lifecycle itself. It is also driven from this
        // controller's onCreate, onResume and onPause.
        this.mLifecycle.addObserver(this.sensorsHandler);
        this.sensorsHandler.addEventListener(new IEventListener() {
            @Override
            public void onEvent(int i, Object o) {
                // Every sensor event is forwarded as EVENT_SENSORS_UPDATE, whatever its own type
                // code.
                UserNavigationController.this.notifyEventListeners(INavigation.EVENT_SENSORS_UPDATE, o);
            }
        });
    }

    public GpsLocationHandler getGpsLocationHandler() {
        return gpsLocationHandler;
    }

    /**
     * Starting while already recording, or stopping while not recording, returns at once. Each
     * start creates a fresh RouteRecorder. Stopping stops the recorder and drops it, so the
     * listeners above skip logging.
     */
    public void startRecording(boolean flag) {
        if(flag) {
            if(recording)
                return;
            rec = new RouteRecorder(mCtx);
            recording = true;
            rec.start();
        } else {
            if(!recording)
                return;
            rec.stop();
            rec = null;
            recording = false;
        }
    }

    /**
     * Stores the flag and pushes it to the beacon handler so both stay in agreement.
     */
    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
        this.beaconLocationHandler.setDemoMode(demoMode);
    }

    /**
     * Beacons passed in while demo mode is off are dropped without notice.
     */
    public void feedDemoBeacons(Collection<Beacon> beacons) {
        if(demoMode)
            beaconLocationHandler.feedDemoBeacons(beacons);
    }

    /**
     * Lets outside code replace the indoor location; listeners are not notified.
     */
    public void addBeaconLocation(IMapLocation beaconLocation) {
        this.beaconLocation = beaconLocation;
    }

    /**
     * Start and stop do no work here; GPS and sensors follow resume and pause instead.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {

    }

    /**
     * GPS location updates are requested only when the host is an AppToolbarActivity whose
     * isStartGPS returns true. The beacon handler is both created and resumed here, and no pause
     * callback below pauses it, so beacon handling runs from create until destroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if(this.gpsLocationHandler != null) {
            this.gpsLocationHandler.onCreate();
            if(mCtx instanceof AppToolbarActivity) {
                if(((AppToolbarActivity)mCtx).isStartGPS()) {
                    this.gpsLocationHandler.setRequestingLocationUpdates(true);
                }
            }
        }
        if(this.beaconLocationHandler != null) {
            this.beaconLocationHandler.onCreate();
            this.beaconLocationHandler.onResume();
        }

        if(this.sensorsHandler != null) {
            this.sensorsHandler.onCreate();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        this.startSensorSensing();
        this.startGPSsensing();
    }

    /**
     * Sensors and GPS are paused together, and the beacon handler is left running.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        this.stopSensorSensing();
        this.stopGPSsensing();
    }

    /**
     * Only the GPS and beacon handlers receive destroy; the sensors handler gets no call from
     * here.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if(this.gpsLocationHandler != null) {
            this.gpsLocationHandler.onDestroy();
        }
        if(this.beaconLocationHandler != null) {
            this.beaconLocationHandler.onDestroy();
        }
    }

    /**
     * GPS sensing maps onto the GPS handler's own resume and pause.
     */
    private void startGPSsensing() {
        if(this.gpsLocationHandler != null) {
            this.gpsLocationHandler.onResume();
        }
    }

    private void stopGPSsensing() {
        if(this.gpsLocationHandler != null) {
            this.gpsLocationHandler.onPause();
        }
    }

    /**
     * Public, so callers can switch sensors on or off outside the resume and pause cycle.
     */
    public void startSensorSensing() {
        if(this.sensorsHandler != null) {
            this.sensorsHandler.onResume();
        }
    }

    public void stopSensorSensing() {
        if(this.sensorsHandler != null) {
            this.sensorsHandler.onPause();
        }
    }

    /**
     * Null until the first GPS update arrives.
     */
    public ILocation getGpsLocation() {
        return this.gpsLocation;
    }

    /**
     * Null until a beacon fix or addBeaconLocation sets it.
     */
    public IMapLocation getBeaconLocaton() {
        return this.beaconLocation;
    }

    /**
     * Only flips isNavigating, so repeated calls have no further effect.
     */
    public void start() {
        if(isNavigating) {
            return;
        }
        isNavigating = true;
    }

    public void stop() {
        if(!isNavigating) {
            return;
        }
        isNavigating = false;
    }
}
