package com.talnoria.gps;

/** Waypoint route 0x04 (layout in LG_DATA): the first PointNum entries of lon / lat. */
public class LGFlyLineBean {
    public static final int MAX_POINTS = 15;
    public int PointNum;
    public int height;
    public final double[] lon = new double[MAX_POINTS], lat = new double[MAX_POINTS];

    public byte[] getBytes() {
        int num = Math.min(PointNum, MAX_POINTS);
        GpsFrame f = new GpsFrame(0x04, 3 + 8 * num).put(num, 1).put(height, 2);
        for (int k = 0; k < num; k++) f.putDegrees(lon[k]).putDegrees(lat[k]);
        return f.build();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("LGFlyLineBean{PointNum=" + PointNum + ", height=" + height);
        for (int k = 0; k < Math.min(PointNum, MAX_POINTS); k++) s.append(", (").append(lon[k]).append(',').append(lat[k]).append(')');
        return s.append('}').toString();
    }
}
