/*
 * Publishes the device heading from the orientation sensor as INavigation.EVENT_SENSORS_UPDATE.
 * ON_CREATE gets the sensor manager and checks which sensors exist; ON_RESUME registers the
 * listener only when shouldSense is set and an orientation sensor exists, and ON_PAUSE unregisters
 * it. The constructor stores the lifecycle without adding itself as an observer, so these methods
 * run only if a caller registers the handler.
 */
package com.synelin.navigation.location;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.synelin.navigation.interfaces.AbstractEventDispatcher;
import com.synelin.navigation.interfaces.INavigation;

public class SensorsHandler extends AbstractEventDispatcher implements LifecycleObserver{
    static final String TAG = SensorsHandler.class.getSimpleName();
    private SensorManager mSensorManager;
    private AppCompatActivity mCtx;
    private Lifecycle mLifecycle;
    private boolean shouldSense = false;
    private boolean hasSensors = false;
    private boolean hasAccelerometer = false;
    private boolean hasGyroscope = false;
    private boolean hasMagneticField = false;
    private boolean hasRotationVector = false;
    private boolean hasOrientationVector = false;
    private float[] mRotationMatrix = new float[16];

    public SensorsHandler(AppCompatActivity ctx, Lifecycle lifecycle){
        mLifecycle = lifecycle;
        mCtx = ctx;
    }

    /**
     * Read only in startSensorUpdates, so a change takes effect at the next resume.
     */
    public void setShouldSense(boolean shouldSense) {
        this.shouldSense = shouldSense;
    }

    private final SensorEventListener sensorEventHandler = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Only orientation events are handled; values[0] is the azimuth in degrees, rounded to
            // a whole number (123.6 becomes 124.0) and sent as a float.
            switch (sensorEvent.sensor.getType()){
                case Sensor.TYPE_ORIENTATION:
                    float deg = Math.round(sensorEvent.values[0]);
                    notifyEventListeners(INavigation.EVENT_SENSORS_UPDATE, deg);
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    void startSensorUpdates() {
        // Needs both flags, and mSensorManager from onCreate; SENSOR_DELAY_GAME sets the delivery
        // rate.
        if (shouldSense && hasOrientationVector){
            mSensorManager.registerListener(sensorEventHandler, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    private void stopSensorUpdates() {
        // The null check covers a pause before onCreate has fetched the manager.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventHandler);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        // If the service is unavailable, every availability flag stays false and
        // startSensorUpdates never registers.
        mSensorManager = (SensorManager) mCtx.getSystemService(mCtx.SENSOR_SERVICE);

        if (mSensorManager!=null) {
            hasAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
            hasGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
            hasMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
            hasRotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
            hasOrientationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null;
        }

        // The orientation sensor is not part of this flag; registration depends on
        // hasOrientationVector alone.
        hasSensors = hasAccelerometer || hasGyroscope ||hasMagneticField || hasRotationVector;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){
        Log.d("lol","started sensors");
        startSensorUpdates();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(){
        Log.d("lol","stopped sensors");
        stopSensorUpdates();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy(){

    }
}
