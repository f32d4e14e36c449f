package com.valdelix.baselibrary.utils;

import com.fh.lib.FHSDK;

/** The camera's Wi-Fi info frame: requested here, answered by notify 2027 with the frame. */
public class WifiDeviceInfoUtils {

    public static void getInfo() {
        FHSDK.request(FHSDK.REQ_WIFI_INFO, null);
    }

    public static byte[] getData() {
        byte[] data = FHSDK.getNotifyData(2027);
        return data == null ? new byte[0] : data;
    }
}
