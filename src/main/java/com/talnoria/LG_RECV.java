/*
 * Holds one decoded 25-byte telemetry frame from a no-GPS aircraft, as returned by
 * LG_DATA.setRevData. FlightMaster reads ManufacturerCode, SN and getVersionCode() from the first
 * frame of a connection, and posts every decoded frame as an event.
 */
package com.talnoria;

public class LG_RECV {
    /**
     * Frame length: FlightMaster copies this many bytes from each 0x66 header and finds the
     * checksum at offset 24.
     */
    public static final int REV_LEN = 25;
    public double Voltage;
    public boolean CtrlCapture,//拍照
            CtrlRecord,//录像
            CtrlConnected,
            isCalibration,//传感器校准
            isCalibrationSuccess,//传感器校准成功
            isLowPower,//电池电量低
            isUnLock,//解锁
            isFlying, //飞行器正在飞行
            isNoHead,//无头模式
            isFlip,
            isNewMode;//是否新模式

    //Gyro陀螺仪； Press气压计； OptFlow光流； Stuck卡桨
    public boolean isGyroErr, isPressErr, isOptFlowErr, isStuckErr;

    public int SN1, SN2, SN3, SN4, SN5, SN6, SN7, SN8, SN9, SN10, SN11, speed,
            VersionCode, ManufacturerCode, checkCode, Pitch, Roll, Yaw;
    public String SN;


    /**
     * Splits VersionCode into dotted digits: 123 gives "1.2.3", 45 gives "0.4.5" and 7 gives
     * "0.0.7". For values of 1000 and above, the digits beyond three stay in the first part, so
     * 1234 gives "12.3.4". Negative values take the last branch.
     */
    public String getVersionCode() {
        String ver;
        if (VersionCode >= 100) {
            int major = VersionCode / 10 / 10;
            int minor = VersionCode / 10 % 10;
            int revision = VersionCode % 10;
            ver = major + "." + minor + "." + revision;
        } else if (VersionCode >= 10) {
            int minor = VersionCode / 10;
            int revision = VersionCode % 10;
            ver = "0." + minor + "." + revision;
        } else {
            ver = "0.0." + VersionCode;
        }
        return ver;
    }

    public boolean isLowPower() {
        return isLowPower;
    }

    /**
     * Used for the log line FlightMaster writes for each decoded frame.
     */
    @Override
    public String toString() {
        return "LG_RECV{" +
                "Voltage=" + Voltage +
                ", CtrlCapture=" + CtrlCapture +
                ", CtrlRecord=" + CtrlRecord +
                ", CtrlConnected=" + CtrlConnected +
                ", isCalibration=" + isCalibration +
                ", isCalibrationSuccess=" + isCalibrationSuccess +
                ", isLowPower=" + isLowPower +
                ", isUnLock=" + isUnLock +
                ", isFlying=" + isFlying +
                ", Pitch=" + Pitch +
                ", Roll=" + Roll +
                ", Yaw=" + Yaw +
                ", speed=" + speed +
                ", isNoHead=" + isNoHead +
                ", isFlip=" + isFlip +
                ", isNewMode=" + isNewMode +
                ", isGyroErr=" + isGyroErr +
                ", isPressErr=" + isPressErr +
                ", isOptFlowErr=" + isOptFlowErr +
                ", isStuckErr=" + isStuckErr +
                ", VersionCode=" + VersionCode +
                ", ManufacturerCode=" + ManufacturerCode +
                ", SN='" + SN + '\'' +
                ", SN1=" + SN1 +
                ", SN2=" + SN2 +
                ", SN3=" + SN3 +
                ", SN4=" + SN4 +
                ", SN5=" + SN5 +
                ", SN6=" + SN6 +
                ", SN7=" + SN7 +
                ", SN8=" + SN8 +
                ", SN9=" + SN9 +
                ", SN10=" + SN10 +
                ", SN11=" + SN11 +
                ", checkCode=" + checkCode +
                '}';
    }
}
