/*
 * Turns the payload bytes of a received 'X' frame into the matching bean, one converter per frame
 * type. Each converter reads fixed offsets through the shared little-endian helpers, so the
 * offsets must match the LG_DATA table. None checks the length: a short payload throws
 * ArrayIndexOutOfBoundsException.
 */
package com.talnoria;

import com.talnoria.gps.LGCycleBean;
import com.talnoria.gps.LGGetFlyLineBean;
import com.talnoria.gps.LGGetSettingBean;
import com.talnoria.gps.LGPlaneBean;
import com.talnoria.gps.LGPlaneGpsBean;
import com.talnoria.gps.LGTestBean;
import com.talnoria.gps.LGVersionInfoBean;

/**
 * Decodes the payload of a received GPS frame (layouts in LG_DATA).
 */
public class LGDataUtils {

    /**
     * Unsigned byte, 0..255: 0xFF gives 255, not -1.
     */
    private static int u8(byte[] d, int i) {
        return d[i] & 0xFF;
    }

    /**
     * Walks from the highest byte down, so byte i ends up least significant: bytes 0x34 0x12 give
     * 0x1234. Four bytes give an unsigned value up to 4294967295.
     */
    private static long le(byte[] d, int i, int bytes) {
        long v = 0;
        for (int k = bytes - 1; k >= 0; k--) v = v << 8 | u8(d, i + k);
        return v;
    }

    /**
     * The cast keeps the sign of the high byte: FF FF gives -1.
     */
    private static short s16(byte[] d, int i) {
        return (short) le(d, i, 2);
    }

    private static float degrees(byte[] d, int i) {
        // The int cast makes the top bit a sign before scaling: 0x0BEBC200 = 200000000 gives 20.0
        // degrees.
        return (float) ((int) le(d, i, 4) / 1e7);
    }

    public static LGGetSettingBean convertGetSetInfo(byte[] d) {
        LGGetSettingBean b = new LGGetSettingBean();
        b.upro_mode = u8(d, 0);
        b.Maxhigh = s16(d, 1);
        b.Maxdistance = s16(d, 3);
        b.circlespeed = u8(d, 5);
        b.circleradius = (int) le(d, 6, 2);
        b.direction = u8(d, 8);
        return b;
    }

    public static LGPlaneBean convertGetPlaneInfo(byte[] d) {
        LGPlaneBean b = new LGPlaneBean();
        b.Armed = u8(d, 0);
        b.FlyMode = u8(d, 1);
        b.Takeoff = u8(d, 2);
        b.AutoLand = u8(d, 3);
        b.LandFinish = u8(d, 4);
        b.LowBat = u8(d, 5);
        b.BatVal = u8(d, 6);
        b.fast_mode = u8(d, 7);
        b.modeGps = u8(d, 8);
        b.GpsNum = u8(d, 9);
        b.GpsFine = u8(d, 10);
        b.modeCF = u8(d, 11);
        b.RFok = u8(d, 12);
        b.faststop = u8(d, 13);
        b.GoHomeStatu = u8(d, 14);
        b.AttitudeYaw = s16(d, 15);
        b.MagCal = u8(d, 17);
        return b;
    }

    public static LGPlaneGpsBean convertGetPlaneGpsInfo(byte[] d) {
        LGPlaneGpsBean b = new LGPlaneGpsBean();
        b.airplaneLon = degrees(d, 0);
        b.airplaneLat = degrees(d, 4);
        b.homeLon = degrees(d, 8);
        b.homeLat = degrees(d, 12);
        // Wire values are decimetres and dm/s: 123 gives 12.3.
        b.altitude = s16(d, 16) / 10f;
        b.speed = s16(d, 18) / 10f;
        return b;
    }

    public static LGTestBean convertGetTestInfo(byte[] d) {
        LGTestBean b = new LGTestBean();
        // An odd trailing byte is dropped: five bytes give two values.
        b.values = new short[d.length / 2];
        for (int k = 0; k < b.values.length; k++) b.values[k] = s16(d, 2 * k);
        return b;
    }

    public static LGVersionInfoBean convertGetVersionInfo(byte[] d) {
        LGVersionInfoBean b = new LGVersionInfoBean();
        b.plane1 = u8(d, 0);
        b.version1 = u8(d, 1);
        b.version2 = u8(d, 2);
        b.version3 = u8(d, 3);
        b.flightSN = le(d, 4, 4);
        b.remoteSN = le(d, 8, 4);
        return b;
    }

    public static LGCycleBean convertGetCycle(byte[] d) {
        LGCycleBean b = new LGCycleBean();
        b.state = u8(d, 0);
        return b;
    }

    public static LGGetFlyLineBean convertGetFlyLine(byte[] d) {
        LGGetFlyLineBean b = new LGGetFlyLineBean();
        b.PointNum = u8(d, 0);
        b.state = u8(d, 1);
        return b;
    }
}
