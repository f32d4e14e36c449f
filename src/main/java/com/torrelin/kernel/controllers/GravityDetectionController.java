/*
 * Holds one process-wide gravity listener built around the application's SensorManager.
 * getInstance() creates it lazily and is synchronized, so concurrent first calls share one object.
 * The shown code only unregisters it, and its sensor callbacks do nothing.
 */
package com.torrelin.kernel.controllers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.base.BaseApplication;

/** Gravity-sensor listener; the flight screen drops it whenever it pauses. */
public class GravityDetectionController implements SensorEventListener {
    private static GravityDetectionController instance;
    /**
     * Fetched from the application context, so it does not depend on any activity;
     * unRegisterListener skips the call if this is null.
     */
    private final SensorManager sensorManager =
            (SensorManager) BaseApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);

    public static synchronized GravityDetectionController getInstance() {
        if (instance == null) {
            instance = new GravityDetectionController();
        }
        return instance;
    }

    public void unRegisterListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
