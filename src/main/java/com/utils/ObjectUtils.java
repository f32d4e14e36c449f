/*
 * Reads device bytes as unsigned values; getResolvingPower maps three known codes to frame sizes.
 */
package com.utils;

public class ObjectUtils {

    public static int toInt(byte b) {
        // Masking turns (byte) 0xC8 into 200 rather than -56.
        return b & 0xFF;
    }

    /** Resolution code of the wifi info frame as text. */
    public static String getResolvingPower(byte code) {
        switch (toInt(code)) {
            case 1:
                return "1280x720";
            case 2:
                return "1920x1080";
            case 3:
                return "2560x1440";
            default:
                return String.valueOf(toInt(code));
        }
    }
}
