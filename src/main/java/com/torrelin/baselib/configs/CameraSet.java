package com.torrelin.baselib.configs;

/** The drone camera's SD card and capture state, as last reported. */
public class CameraSet {
    public static boolean isNoSdCard;
    public static boolean isNeedFormatSd;
    public static boolean isNeedPlugSd;
    public static boolean isPhotoMode;
    public static long sdfreespace;
    public static long sdtotalspace;
}
