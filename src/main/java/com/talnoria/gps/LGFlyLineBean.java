package com.talnoria.gps;

/** Waypoint route 0x04 (layout in LG_DATA): the first PointNum entries of lon / lat. */
public class LGFlyLineBean {
    private static final int MAX_POINTS = 15;
    public int PointNum;
    public final double[] lon = new double[MAX_POINTS], lat = new double[MAX_POINTS];

    public byte[] getBytes() {
        GpsFrame f = new GpsFrame(0x04, 1 + 8 * PointNum).put(PointNum, 1);
        for (int k = 0; k < PointNum; k++) f.putDegrees(lon[k]).putDegrees(lat[k]);
        return f.build();
    }
}
