/*
 * A lazy singleton listens to every enabled provider on the main looper. Each fix, including each
 * provider's last known location at start, overwrites the shared FlightConfig latitude and
 * longitude. reStart first removes old updates so repeated calls do not stack registrations.
 * Without either location permission it returns quietly with updates off.
 */
package com.torrelin.kernel.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.logan.flight.FlightConfig;
import com.torrelin.baselib.DDLog;
import com.valdelix.baselibrary.base.BaseApplication;

/** The phone's position for follow-me, kept in FlightConfig.gpsLat / gpsLng. */
public class LocationService implements LocationListener {
    private static LocationService instance;
    private final LocationManager manager =
            (LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized LocationService getInstance() {
        if (instance == null) {
            instance = new LocationService();
        }
        return instance;
    }

    public void reStart() {
        release();
        Context context = BaseApplication.getInstance();
        // Either fine or coarse is enough; it returns only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    // Seeds the shared coordinates at once instead of waiting for the first
                    // update.
                    onLocationChanged(last);
                }
                // Asks for updates about every second with no minimum distance, delivered on the
                // main thread.
                manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Catches a permission revoked between the check above and these calls; updates stay
            // off for the remaining providers.
            DDLog.e("LocationService", "no location permission: " + e.getMessage());
        }
    }

    public void release() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        FlightConfig.gpsLat = location.getLatitude();
        FlightConfig.gpsLng = location.getLongitude();
    }

    // Abstract before API 30.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
