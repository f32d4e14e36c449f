package com.talnoria;

/**
 * Flight-controller wire protocol. Multi-byte values are little-endian; every checksum is
 * getCheckCode (XOR) over the bytes between the header and the checksum.
 * <pre>
 * No-GPS frame, 25 bytes: [0] 0x66, [1..23] payload, [24] checksum of [1..23].
 *  sent (getSendBytes from sendData)          received (setRevData to LG_RECV)
 *  1-2 Roll, 3-4 Pitch, 5-6 Acc, 7-8 Yaw u16   1     Voltage, tenths of a volt
 *  9   bits 0-7: LowSpeedMode NewMode Land     2     bits 0-7: CtrlCapture CtrlRecord CtrlConnected
 *      FastStop GyroCalibration Rotate               isCalibration isCalibrationSuccess isLowPower
 *      LightCtrl Lock                                isUnLock isFlying
 *  10  bit 0 NoHead, bits 1-2 HandDetect 00/11 3     bits 0-6: isNoHead isFlip isNewMode isGyroErr
 *  11  Speed, 12 Resolution                          isPressErr isOptFlowErr isStuckErr
 *  13-20 FollowPitch FollowYaw FollowAcc       4     speed; 5 Pitch s8; 6 Roll s8; 7-8 Yaw s16 (deg)
 *        FollowRoll u16                        9-10  VersionCode u16; 11 ManufacturerCode
 *  21-23 0                                     12-22 SN1..SN11, ASCII (SN = their text); 23 unused
 * GPS frame: 'X', type, n, n payload bytes, checksum of type..last payload byte.
 *  0x0B sent control (LGControlBean), n=12: rocker1-4 u16; u16 pulse bits 0-11: autoLand stop
 *       levelCor magCor autoTakeoff goHome followMe pointFly circleFly cancel lockUnlock noHead;
 *       GPSswitch; fastMode
 *  0x0C sent follow (LGFollowBean), n=8: followLon, followLat s32 (degrees x 1e7)
 *  0x04 sent waypoints (LGFlyLineBean), n=1+8*PointNum: PointNum; per point lon, lat s32 (x 1e7)
 *  0x0A sent / 0x8A received settings, n=9: upromode; Limhigh s16 (m); Limdistance s16 (m);
 *       CircleSpeed; CircleRadius u16 (m); direction
 *  0x8B plane, n=18: Armed FlyMode Takeoff AutoLand LandFinish LowBat BatVal(%) fast_mode modeGps
 *       GpsNum GpsFine modeCF RFok faststop GoHomeStatu, 1 byte each; AttitudeYaw s16 (deg);
 *       MagCal (compass calibration: 1 running, 2 done, 3 failed)
 *  0x8C position, n=20: plane lon, lat, home lon, lat s32 (x 1e7); altitude s16 (dm); speed s16
 *       (dm/s)
 *  0x8D test: s16 values. 0x8E version, n=12: plane1 (product class); version x, y, z;
 *       flightSN u32; remoteSN u32
 *  0x83 orbit ack: state. 0x84 waypoint ack: PointNum, state.
 * </pre>
 */
public class LG_DATA {
    public static final LG_SEND sendData = new LG_SEND();
    /** The last frame setRevData decoded. */
    public static volatile LG_RECV recvData;

    public static byte[] getSendBytes() {
        LG_SEND s = sendData;
        byte[] d = new byte[LG_RECV.REV_LEN];
        d[0] = 0x66;
        int[] sticks = {s.Roll, s.Pitch, s.Acc, s.Yaw, 0, 0, s.FollowPitch, s.FollowYaw, s.FollowAcc, s.FollowRoll};
        for (int k = 0; k < sticks.length; k++) {
            d[1 + 2 * k] = (byte) sticks[k];
            d[2 + 2 * k] = (byte) (sticks[k] >> 8);
        }
        // bytes 9-12 were filled with zeros above and are set here
        d[9] = (byte) (bit(s.LowSpeedMode, 0) | bit(s.NewMode, 1) | bit(s.Land, 2) | bit(s.FastStop, 3)
                | bit(s.GyroCalibration, 4) | bit(s.Rotate, 5) | bit(s.LightCtrl, 6) | bit(s.Lock, 7));
        d[10] = (byte) (bit(s.NoHead, 0) | (s.HandDetect != 0 ? 6 : 0));
        d[11] = (byte) s.Speed;
        d[12] = (byte) s.Resolution;
        d[24] = getCheckCode(d, 1, 23);
        return d;
    }

    private static int bit(int v, int pos) {
        return v != 0 ? 1 << pos : 0;
    }

    public static byte getCheckCode(byte[] d, int from, int toInclusive) {
        byte x = 0;
        for (int i = from; i <= toInclusive; i++) x ^= d[i];
        return x;
    }

    public static LG_RECV setRevData(byte[] d) {
        LG_RECV r = new LG_RECV();
        r.Voltage = (d[1] & 0xFF) / 10.0;
        int a = d[2], b = d[3];
        r.CtrlCapture = (a & 1) != 0;
        r.CtrlRecord = (a & 2) != 0;
        r.CtrlConnected = (a & 4) != 0;
        r.isCalibration = (a & 8) != 0;
        r.isCalibrationSuccess = (a & 16) != 0;
        r.isLowPower = (a & 32) != 0;
        r.isUnLock = (a & 64) != 0;
        r.isFlying = (a & 128) != 0;
        r.isNoHead = (b & 1) != 0;
        r.isFlip = (b & 2) != 0;
        r.isNewMode = (b & 4) != 0;
        r.isGyroErr = (b & 8) != 0;
        r.isPressErr = (b & 16) != 0;
        r.isOptFlowErr = (b & 32) != 0;
        r.isStuckErr = (b & 64) != 0;
        r.speed = d[4] & 0xFF;
        r.Pitch = d[5];
        r.Roll = d[6];
        r.Yaw = (short) ((d[7] & 0xFF) | d[8] << 8);
        r.VersionCode = (d[9] & 0xFF) | (d[10] & 0xFF) << 8;
        r.ManufacturerCode = d[11] & 0xFF;
        int[] sn = new int[11];
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < 11; k++) {
            sn[k] = d[12 + k] & 0xFF;
            if (sn[k] != 0) text.append((char) sn[k]);
        }
        r.SN1 = sn[0]; r.SN2 = sn[1]; r.SN3 = sn[2]; r.SN4 = sn[3]; r.SN5 = sn[4]; r.SN6 = sn[5];
        r.SN7 = sn[6]; r.SN8 = sn[7]; r.SN9 = sn[8]; r.SN10 = sn[9]; r.SN11 = sn[10];
        r.SN = text.toString();
        r.checkCode = d[24] & 0xFF;
        recvData = r;
        return r;
    }
}
