/*
 * Status flags and readings from one 0x8B payload, filled by LGDataUtils.convertGetPlaneInfo.
 */
package com.talnoria.gps;

/** Flight status 0x8B (meanings of the values: TopController, KernelActivity.setPlaneInfo). */
public class LGPlaneBean {
    /**
     * Each is one unsigned byte, 0..255, except AttitudeYaw, which comes from s16 and spans
     * -32768..32767.
     */
    public int Armed, FlyMode, Takeoff, AutoLand, LandFinish, LowBat, BatVal, fast_mode, modeGps, GpsNum,
            GpsFine, modeCF, RFok, faststop, GoHomeStatu, AttitudeYaw, MagCal;

    @Override
    public String toString() {
        return "LGPlaneBean{Armed=" + Armed + ", FlyMode=" + FlyMode + ", Takeoff=" + Takeoff + ", AutoLand=" + AutoLand
                + ", LandFinish=" + LandFinish + ", LowBat=" + LowBat + ", BatVal=" + BatVal + ", fast_mode=" + fast_mode
                + ", modeGps=" + modeGps + ", GpsNum=" + GpsNum + ", GpsFine=" + GpsFine + ", modeCF=" + modeCF
                + ", RFok=" + RFok + ", faststop=" + faststop + ", GoHomeStatu=" + GoHomeStatu
                + ", AttitudeYaw=" + AttitudeYaw + ", MagCal=" + MagCal + '}';
    }
}
