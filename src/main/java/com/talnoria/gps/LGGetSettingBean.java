/*
 * The drone's reported settings, as decoded by LGDataUtils.convertGetSetInfo from a 0x8A payload.
 */
package com.talnoria.gps;

/** Settings reported by the drone, 0x8A. */
public class LGGetSettingBean {
    public int upro_mode, circlespeed, circleradius, direction;
    /**
     * Signed 16-bit, so a wire value above 32767 reads negative.
     */
    public short Maxhigh, Maxdistance;

    @Override
    public String toString() {
        return "LGGetSettingBean{upro_mode=" + upro_mode + ", Maxhigh=" + Maxhigh + ", Maxdistance=" + Maxdistance
                + ", circlespeed=" + circlespeed + ", circleradius=" + circleradius + ", direction=" + direction + '}';
    }
}
