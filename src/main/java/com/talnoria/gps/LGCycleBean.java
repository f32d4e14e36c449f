/*
 * Holds the single state byte of an orbit acknowledgement, filled by LGDataUtils.convertGetCycle.
 */
package com.talnoria.gps;

/** Orbit acknowledgement 0x83. */
public class LGCycleBean {
    public int state;

    @Override
    public String toString() {
        return "LGCycleBean{state=" + state + '}';
    }
}
