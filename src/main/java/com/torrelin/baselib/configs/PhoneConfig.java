package com.torrelin.baselib.configs;

import com.torrelin.baselib.enums.NetworkType;
import com.valdelix.baselibrary.base.BaseApplication;

public class PhoneConfig {
    public static boolean isMainActivityRunning;
    public static boolean isKernelActivityRunning;
    public static boolean isKernelActivityPause;
    public static NetworkType networkType = NetworkType.NONE;

    /** True while the phone is on the drone's Wi-Fi, which has no internet. */
    public static boolean isConnectFlightWifi() {
        return BaseApplication.isDeviceConnected();
    }
}
