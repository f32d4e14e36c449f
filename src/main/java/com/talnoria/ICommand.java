/*
 * Lists every flight command the app can issue: stick axes, mode switches, one-shot actions, GPS
 * missions and drone settings. Implementations fill either the no-GPS packet (LG_SEND) or the GPS
 * packets (LGControlBean, LGFollowBean, LGFlyLineBean, LGSettingBean), as the interface comment
 * says.
 */
package com.talnoria;

import com.talnoria.gps.LGFlyLineBean;
import com.talnoria.gps.LGGetSettingBean;

/**
 * Flight commands; FlightCommand drives the no-GPS packet, FlightGpsCommand the GPS packets.
 */
public interface ICommand {
    void startCommand();

    void setRocker(int leftRight, int frontBack, int accelerator, int rotate);

    void setAccelerator(int speed);

    void setRotate(int direction);

    void setRotate();

    void setFrontBack(int direction);

    void setLeftRight(int direction);

    void setLowSpeed(int lowSpeed);

    void setNewOpenMode(boolean newMode);

    void setNoHead(boolean enable);

    void setSpeed(int speed);

    void setResolution(int resolution);

    void setDetect(boolean enable);

    void setFollow(int pitch, int yaw, int acc, int roll);

    void setWorkMode(boolean mode);

    void setLand();

    void setFastStop();

    void setGyroCal();

    void setLightCtrl();

    void setDetectCapture();

    void setLock();

    void setGoHome();

    void cancelGpsMode();

    void startFollowMeFly();

    void setMagCor();

    void setTakeOff();

    void startPointFly();

    void startCircleFly();

    void sendFollowData(boolean isSend);

    /**
     * The route's getBytes builds the 0x04 frame from its first PointNum points.
     */
    void sendPointFlightData(LGFlyLineBean flyLineBean);

    /**
     * Degrees, the same units LGFollowBean holds and putDegrees scales by 1e7.
     */
    void setFollowGps(double lon, double lat);

    /**
     * Takes a 0x8A payload and its decoded form from LGDataUtils.convertGetSetInfo.
     */
    void setSettingData(byte[] data, LGGetSettingBean getSettingBean);

    void initSettingData();

    void setSurroundDirection(int direction);

    void setSurroundRadius(int radius);

    void setSurroundSpeed(int speed);

    void sendSettingData();

    /**
     * Short, matching the signed 16-bit Limhigh field of the settings frame.
     */
    void setLimitHeight(short height);

    void setLimitDistance(short distance);
}
