/*
 * Holds the count and state bytes of a waypoint acknowledgement, from convertGetFlyLine.
 */
package com.talnoria.gps;

/** Waypoint acknowledgement 0x84. */
public class LGGetFlyLineBean {
    public int PointNum, state;

    @Override
    public String toString() {
        return "LGGetFlyLineBean{PointNum=" + PointNum + ", state=" + state + '}';
    }
}
