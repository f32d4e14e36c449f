/*
 * Holds app-wide device state. onCreate registers one FHSDK device listener whose callbacks are
 * replayed on the main thread, where they update the connection flag and signal level from notify
 * codes and pass flight data to FlightMaster and the event bus. The send and request methods carry
 * data the other way, from the app to the device through FHSDK.
 */
package com.valdelix.baselibrary.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fh.lib.FHSDK;
import com.talnoria.FlightMaster;
import com.torrelin.baselib.listener.EventDispatcher;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    /**
     * volatile, so reads such as isDeviceConnected on other threads see the main thread's latest
     * write.
     */
    private static volatile boolean deviceConnected;
    public static int wifiDeviceSignal;
    public static String countryCode;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BaseApplication getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    public static boolean isDeviceConnected() {
        return deviceConnected;
    }

    public static String getDeviceVersion() {
        return FHSDK.deviceVersion;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Device callbacks go through one main-thread queue, so codes and data keep their order.
        FHSDK.setDeviceListener(new FHSDK.DeviceListener() {
            @Override
            public void onNotify(final int code) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceNotify(code);
                    }
                });
            }

            @Override
            public void onFlightData(final byte[] data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FlightMaster.getInstance().onNormalData(data);
                        EventDispatcher.get().sendEvent(131, data);
                    }
                });
            }
        });
    }

    private void onDeviceNotify(int code) {
        // Only 2025 and 2016 change the connection flag; any other code leaves it as it was.
        if (code == 2025) {
            deviceConnected = true;
        } else if (code == 2016) {
            deviceConnected = false;
        } else if (code == 2026) {
            byte[] data = FHSDK.getNotifyData(2026);
            // The first byte is read unsigned, so the level runs from 0 to 255; an empty or
            // missing payload keeps the old value.
            if (data != null && data.length > 0) wifiDeviceSignal = data[0] & 0xFF;
        }
        // FlightMaster hears every code, after the fields above have been updated.
        FlightMaster.getInstance().onNotifyData(code);
    }

    public void sendData(boolean repeat, byte[] data) {
        FHSDK.sendFlightData(data);
        // Event 130 carries the same array that was just sent.
        EventDispatcher.get().sendEvent(130, data);
    }

    public void requestIFrame() {
        FHSDK.request(FHSDK.REQ_IFRAME, null);
    }

    public void requestVideoData(boolean on) {
        FHSDK.request(FHSDK.REQ_VIDEO_DATA, new byte[]{(byte) (on ? 1 : 0)});
    }

    public void setCountryCode(String code) {
        countryCode = code;
        // code must be non-null. It is stored before the request and sent as its bytes in the
        // platform default charset.
        FHSDK.request(FHSDK.REQ_COUNTRY_CODE, code.getBytes());
    }
}
