/*
 * Holds the GPS control state that command threads write and packs it into a 16-byte 0x0B frame.
 * The frame has four sticks, twelve one-shot flags folded into one bit field, and two mode bytes.
 */
package com.talnoria.gps;

/** GPS control packet 0x0B (layout in LG_DATA); fields are written by command threads. */
public class LGControlBean {
    public volatile int rocker1 = 500, rocker2 = 500, rocker3 = 500, rocker4 = 500;
    public volatile int autoLand, stop, levelCor, magCor, autoTakeoff, goHome, followMe, pointFly,
            circleFly, cancel, lockUnlock, noHead;
    public volatile int GPSswitch, fastMode;

    public byte[] getBytes() {
        int[] pulses = {autoLand, stop, levelCor, magCor, autoTakeoff, goHome, followMe, pointFly,
                circleFly, cancel, lockUnlock, noHead};
        int bits = 0;
        // Flag k sets bit k if it is non-zero. With goHome=1 (index 5) and noHead=5 (index 11),
        // bits is 0x820.
        for (int k = 0; k < pulses.length; k++) if (pulses[k] != 0) bits |= 1 << k;
        // The payload is 2+2+2+2+2+1+1 = 12 bytes, which must equal n.
        return new GpsFrame(0x0B, 12).put(rocker1, 2).put(rocker2, 2).put(rocker3, 2).put(rocker4, 2)
                .put(bits, 2).put(GPSswitch, 1).put(fastMode, 1).build();
    }

    @Override
    public String toString() {
        return "LGControlBean{rocker1=" + rocker1 + ", rocker2=" + rocker2 + ", rocker3=" + rocker3
                + ", rocker4=" + rocker4 + ", autoLand=" + autoLand + ", stop=" + stop + ", levelCor=" + levelCor
                + ", magCor=" + magCor + ", autoTakeoff=" + autoTakeoff + ", goHome=" + goHome
                + ", followMe=" + followMe + ", pointFly=" + pointFly + ", circleFly=" + circleFly
                + ", cancel=" + cancel + ", lockUnlock=" + lockUnlock + ", noHead=" + noHead
                + ", GPSswitch=" + GPSswitch + ", fastMode=" + fastMode + '}';
    }
}
