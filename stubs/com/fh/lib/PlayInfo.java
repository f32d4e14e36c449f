package com.fh.lib;

/** Stand-in for the drone camera SDK's play settings (the vendor's native SDK is not served). */
public class PlayInfo {
    public static int udpDevType;
    public static int doubleCameraType;
    public static int streamMode;
    public static int frameCacheNum;
    public static int decodeType;
    public static int transMode;

    /** A 5 GHz device: set by whoever plays the drone through system property "fhsdk.5g". */
    public static boolean is5G() {
        return Boolean.getBoolean("fhsdk.5g");
    }
}
