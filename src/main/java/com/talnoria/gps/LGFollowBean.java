package com.talnoria.gps;

/** Follow-me position 0x0C: the phone's location (layout in LG_DATA). */
public class LGFollowBean {
    public volatile double followLon, followLat;

    public byte[] getBytes() {
        return new GpsFrame(0x0C, 8).putDegrees(followLon).putDegrees(followLat).build();
    }
}
