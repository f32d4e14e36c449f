package com.talnoria;

/**
 * Values of the no-GPS control packet (layout in LG_DATA). Written by command threads while the
 * send loop reads them, hence volatile.
 */
public class LG_SEND {
    public volatile int Roll = 500, Pitch = 500, Acc = 0, Yaw = 500;
    public volatile int LowSpeedMode, NewMode, Land, FastStop, GyroCalibration, Rotate, LightCtrl,
            HandDetect, Lock, NoHead, Speed, Resolution;
    public volatile int FollowPitch, FollowYaw, FollowAcc, FollowRoll;
}
