package com.talnoria.gps;

import java.util.Arrays;

/**
 * Staged settings 0x0A (layout in LG_DATA). The last received or sent values are kept as the
 * baseline, so isSettingDataChange() is true only for values the drone does not have yet.
 */
public class LGSettingBean {
    public int upromode, CircleSpeed, CircleRadius, direction;
    public short Limhigh, Limdistance;
    private int[] baseline = new int[6];

    public synchronized void init(byte[] data, int uproMode, short maxHigh, short maxDistance,
                                  int circleSpeed, int circleRadius, int direction) {
        upromode = uproMode;
        Limhigh = maxHigh;
        Limdistance = maxDistance;
        CircleSpeed = circleSpeed;
        CircleRadius = circleRadius;
        this.direction = direction;
        baseline = values();
    }

    private int[] values() {
        return new int[]{upromode, Limhigh, Limdistance, CircleSpeed, CircleRadius, direction};
    }

    public synchronized boolean isSettingDataChange() {
        return !Arrays.equals(values(), baseline);
    }

    public synchronized byte[] getBytes() {
        baseline = values();
        return new GpsFrame(0x0A, 9).put(upromode, 1).put(Limhigh, 2).put(Limdistance, 2)
                .put(CircleSpeed, 1).put(CircleRadius, 2).put(direction, 1).build();
    }
}
