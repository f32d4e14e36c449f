/*
 * Keeps app flags and device details in one private preferences file named kernel_sp, reached
 * through the application instance on every call. One eager instance serves all callers. The typed
 * put helpers write with apply, so each setter saves in the background, and a read right after it
 * already sees the new value in memory.
 */
package com.torrelin.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdelix.baselibrary.base.BaseApplication;

public class SPHelper {
    private static final SPHelper instance = new SPHelper();

    public static SPHelper getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences("kernel_sp", Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    private void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    private void put(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public boolean getAppFirstEnterMain() {
        // Defaults to true while the key has never been written, so a fresh install reads as a
        // first entry.
        return sp().getBoolean("app_first_enter_main", true);
    }

    public void setAppFirstEnterMain(boolean first) {
        put("app_first_enter_main", first);
    }

    public boolean getNoGpsFlightType() {
        // Also defaults to true when the key has never been stored.
        return sp().getBoolean("no_gps_flight_type", true);
    }

    public void setNoGpsFlightType(boolean noGps) {
        put("no_gps_flight_type", noGps);
    }

    public void set720PFlightResolve(boolean is720p) {
        put("flight_resolve_720p", is720p);
    }

    public void setCameraCurVersion(String version) {
        put("camera_cur_version", version);
    }

    public void setProductClass(String productClass) {
        put("product_class", productClass);
    }

    public void setFlightControllerSN(String sn) {
        put("flight_controller_sn", sn);
    }

    public void setFlightCurVersion(String version) {
        put("flight_cur_version", version);
    }

    public void setRemoteControllerSN(String sn) {
        put("remote_controller_sn", sn);
    }

    /**
     * Stored as a float; near 100 degrees its step is about 0.00001 degree, so finer digits are
     * lost.
     */
    public void setLongitude(float longitude) {
        put("longitude", longitude);
    }

    public void setLatitude(float latitude) {
        put("latitude", latitude);
    }
}
