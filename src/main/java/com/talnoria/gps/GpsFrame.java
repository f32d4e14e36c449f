package com.talnoria.gps;

import com.talnoria.LG_DATA;

/** Builds one sent 'X' frame (layout in LG_DATA). */
final class GpsFrame {
    private final byte[] buf;
    private int pos = 3;

    GpsFrame(int type, int n) {
        buf = new byte[n + 4];
        buf[0] = 'X';
        buf[1] = (byte) type;
        buf[2] = (byte) n;
    }

    /** Appends v little-endian in the given number of bytes. */
    GpsFrame put(long v, int bytes) {
        for (int k = 0; k < bytes; k++) buf[pos++] = (byte) (v >> (8 * k));
        return this;
    }

    /** Degrees as s32 in units of 1e-7. */
    GpsFrame putDegrees(double deg) {
        return put(Math.round(deg * 1e7), 4);
    }

    byte[] build() {
        buf[pos] = LG_DATA.getCheckCode(buf, 1, pos - 1);
        return buf;
    }
}
