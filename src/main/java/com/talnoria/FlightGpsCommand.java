/*
 * The GPS-mode controller keeps three separately sent pieces of data: a control packet, a follow
 * position and a settings block. startCommand's loop sends the controlBean bytes every 50 ms while
 * the device is connected and an activity is running. The stick and mode setters write controlBean
 * fields, and one-shot commands pulse a field to 1 for one second. The follow position goes out
 * from its own 200 ms loop between sendFollowData calls. Settings are sent only by sendSettingData
 * or initSettingData, and waypoint data once per sendPointFlightData call.
 */
package com.talnoria;

import com.talnoria.gps.LGControlBean;
import com.talnoria.gps.LGCycleBean;
import com.talnoria.gps.LGFlyLineBean;
import com.talnoria.gps.LGFollowBean;
import com.talnoria.gps.LGGetSettingBean;
import com.talnoria.gps.LGSettingBean;
import com.torrelin.baselib.DDLog;
import com.torrelin.baselib.configs.PhoneConfig;
import com.torrelin.baselib.netty.ParseUtil;
import com.valdelix.baselibrary.base.BaseApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class FlightGpsCommand implements ICommand {
    //线程池
    private ExecutorService threadPool;
    public static final int GO_HOME = 1;
    public static final int FOLLOW_ME = 2;
    public static final int CIRCLE_FLIGHT = 3;
    public static final int POINT_FLIGHT = 4;
    public static final int FLIGHT_LANDING = 5;


    public static int currentMode;
    /**
     * These public fields are static, so one value is shared by every instance and by any code
     * that reads it through the class.
     */
    public static boolean isNewMode;
    public static boolean isShowGeoDialog;

    /**
     * GPS模式的控制管理对象
     */
    private LGControlBean controlBean = new LGControlBean();
    private LGCycleBean cycleBean = new LGCycleBean();
    /**
     * Written by setFollowGps on the caller's thread and read by the follow loop on a pool thread.
     */
    private LGFollowBean followBean = new LGFollowBean();
    // Each sendFollowData call takes the next number; a loop runs only while its number is the last.
    private final AtomicInteger followRun = new AtomicInteger();
    /**
     * The settings setters below only store values here. Nothing reaches the device until
     * sendSettingData or initSettingData sends the bytes.
     */
    private LGSettingBean settingBean = new LGSettingBean();

    public static boolean isFlying;
    public static boolean isPointFlightStatus;
    public static int verticalHeight, heightSpeed;
    public static float angle;


    public FlightGpsCommand() {
        // A cached pool lets the control loop and a follow loop each keep a thread while pulse
        // tasks still run.
        threadPool = Executors.newCachedThreadPool();
    }

    /**
     * 开启控制命令的发送
     */
    @Override
    public void startCommand() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The loop ends once the device reports disconnected, and it does not restart by
                // itself.
                while (BaseApplication.isDeviceConnected())
                    try {
                        // With neither activity flag set, the loop sleeps without sending, and the
                        // latest fields go out once an activity runs again.
                        if (PhoneConfig.isMainActivityRunning || PhoneConfig.isKernelActivityRunning) {
                            BaseApplication.getInstance().sendData(true, controlBean.getBytes());

                            // The log shows controlBean.toString(), not the bytes that were sent.
                            DDLog.d("发送数据》》》", controlBean.toString());
                        }
                        // About 20 control packets per second, plus send time.
                        Thread.sleep(50);
                    } catch (Exception e) {

                    }

            }
        });
    }

    /**
     * 摇杆控制
     *
     * @param direction 左右方向    0-1000，500为中，小于500向左大于500向右旋转，范围0-1000
     */
    @Override
    public void setLeftRight(int direction) {
        // rocker1 to rocker4 carry left-right, front-back, throttle and rotation, in that order;
        // each is stored as given.
        controlBean.rocker1 = direction;
    }

    /**
     * 摇杆控制
     *
     * @param direction 前后方向    0-1000，500为中，小于500向前大于500向后，范围0-1000
     */
    @Override
    public void setFrontBack(int direction) {
        controlBean.rocker2 = direction;

    }

    /**
     * 摇杆控制
     *
     * @param speed 速度
     */
    @Override
    public void setAccelerator(int speed) {
        controlBean.rocker3 = speed;
    }

    /**
     * 摇杆控制
     *
     * @param direction 旋转    0-1000，500为中
     */
    @Override
    public void setRotate(int direction) {
        controlBean.rocker4 = direction;
    }

    /**
     * 摇杆控制
     *
     * @param lowSpeed 低速模式    0：普通模式 ，1：低速模式
     */
    @Override
    public void setLowSpeed(int lowSpeed) {

    }

    /**
     * 减速降落  0：普通模式 ，1：降落模式
     * 只有油门为0 的时候才可以开启降落模式，降落到离地面不到1米的位置，会自动锁定电机
     * 手动降落
     */
    @Override
    public void setLand() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                //减速降落  0：普通模式 ，1：降落模式
                try {
                    // Pulse: autoLand is 1 for 1000 ms, which is about 20 control packets, then 0.
                    controlBean.autoLand = 1;
                    Thread.sleep(1000);
                    controlBean.autoLand = 0;
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 急停  0：普通模式 ，1：急停模式
     */
    @Override
    public void setFastStop() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on stop.
                    controlBean.stop = 1;
                    Thread.sleep(1000);
                    controlBean.stop = 0;
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 陀螺仪校准
     * 只有在不飞行也不运动时才可以校准
     */
    @Override
    public void setGyroCal() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                //陀螺仪校准   0：普通模式 ，1：校准模式
                try {
                    // Same one-second pulse on levelCor.
                    controlBean.levelCor = 1;
                    Thread.sleep(1000);
                    controlBean.levelCor = 0;
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 指南针校准 GPS模式时
     */
    @Override
    public void setMagCor() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on magCor.
                    controlBean.magCor = 1;
                    Thread.sleep(1000);
                    controlBean.magCor = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 一键起飞
     */
    @Override
    public void setTakeOff() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on autoTakeoff.
                    controlBean.autoTakeoff = 1;
                    Thread.sleep(1000);
                    controlBean.autoTakeoff = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 一键返航
     */
    @Override
    public void setGoHome() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on goHome.
                    controlBean.goHome = 1;
                    Thread.sleep(1000);
                    controlBean.goHome = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 跟随我
     */
    @Override
    public void startFollowMeFly() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on followMe. The position itself travels in
                    // followBean, through sendFollowData.
                    controlBean.followMe = 1;
                    Thread.sleep(1000);
                    controlBean.followMe = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 航点飞行
     */
    @Override
    public void startPointFly() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on pointFly. The waypoints are sent separately by
                    // sendPointFlightData.
                    controlBean.pointFly = 1;
                    Thread.sleep(1000);
                    controlBean.pointFly = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 定点环绕
     */
    @Override
    public void startCircleFly() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on circleFly. Radius, speed and direction come from
                    // settingBean.
                    controlBean.circleFly = 1;
                    Thread.sleep(1000);
                    controlBean.circleFly = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 取消GPS模式
     */
    @Override
    public void cancelGpsMode() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on cancel.
                    controlBean.cancel = 1;
                    Thread.sleep(1000);
                    controlBean.cancel = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 传入GPS数据
     *
     * @param lon
     * @param lat
     */
    @Override
    public void setFollowGps(double lon, double lat) {
        // The stored coordinates go out in the next follow packet, within 200 ms if a follow loop
        // is running.
        followBean.followLon = lon;
        followBean.followLat = lat;
    }

    /**
     * 开启关闭同步跟随位置发送到无人机任务
     */
    @Override
    public void sendFollowData(boolean isSend) {
        // The number is taken on the caller's thread before the task is submitted, so call order
        // decides which loop counts as latest, even if a later task starts first. For example,
        // true gives 1 and starts sending; a later false gives 2, loop 1 sees 2 and stops, and
        // task 2 exits at once.
        final int run = followRun.incrementAndGet();
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // With true it sends the follow position every 200 ms, which is five packets per
                // second, until the next call, which ends this loop and, with true, starts one.
                while (isSend && followRun.get() == run) {
                    // An InterruptedException is logged and the loop goes on; only a later
                    // sendFollowData call stops it.
                    try {
                        BaseApplication.getInstance().sendData(true, followBean.getBytes());
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 发送点模式下的航点数据
     */
    @Override
    public void sendPointFlightData(final LGFlyLineBean flyLineBean) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The waypoints are sent once, on a pool thread, with no repeat.
                BaseApplication.getInstance().sendData(false, flyLineBean.getBytes());
                // getBytes is called again for the log, alongside the point count.
                DDLog.e("---AAAA----", "发送一次航点数据：" + ParseUtil.byteToHexString(flyLineBean.getBytes()) + ", PointNum: " + flyLineBean.PointNum);
            }

        });

    }

    /**
     * 发送设置数据
     */
    @Override
    public void sendSettingData() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing is sent unless the flight controller is marked connected and settingBean
                // reports a change, so repeated calls without setter changes send nothing.
                if (FlightMaster.isFlightCtrlConnected.get() && settingBean.isSettingDataChange()) {
                    BaseApplication.getInstance().sendData(false, settingBean.getBytes());
                }
            }
        });
    }

    @Override
    public void setSettingData(byte[] data, LGGetSettingBean getSettingBean) {
        // With a null getSettingBean the call does nothing. Otherwise the raw data and the
        // read-back values are handed to settingBean.init together.
        if (getSettingBean != null)
            settingBean.init(data, getSettingBean.upro_mode, getSettingBean.Maxhigh, getSettingBean.Maxdistance,
                    getSettingBean.circlespeed, getSettingBean.circleradius, getSettingBean.direction);
    }

    @Override
    public void setLock() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on lockUnlock.
                    controlBean.lockUnlock = 1;
                    Thread.sleep(1000);
                    controlBean.lockUnlock = 0;
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void setNoHead(boolean enable) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on noHead.
                    controlBean.noHead = 1;
                    Thread.sleep(1000);
                    controlBean.noHead = 0;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setWorkMode(boolean mode) {
        // true is stored as 1 and false as 0, and it stays in every control packet until it is
        // changed.
        controlBean.GPSswitch = mode ? 1 : 0;
    }

    @Override
    public void setSpeed(int speed) {
        // Stored in controlBean and kept, unlike FlightCommand.setSpeed, which resets to 0 after
        // one second.
        controlBean.fastMode = speed;
    }

    @Override
    public void setSurroundDirection(int direction) {
        // This and the next four setters only store the value; it takes effect after
        // sendSettingData passes its checks.
        settingBean.direction = direction;
    }

    @Override
    public void setSurroundSpeed(int speed) {
        settingBean.CircleSpeed = speed;
    }

    @Override
    public void setLimitHeight(short height) {
        settingBean.Limhigh = height;
    }

    @Override
    public void setLimitDistance(short distance) {
        settingBean.Limdistance = distance;
    }

    @Override
    public void setSurroundRadius(int radius) {
        settingBean.CircleRadius = radius;
    }

    @Override
    public void setNewOpenMode(boolean upromode) {
        // Here the flag is stored in the settings block, not pulsed in the control packet as in
        // FlightCommand.
        settingBean.upromode = upromode ? 1 : 0;
    }

    /**
     * 初始化设置数据
     */
    @Override
    public void initSettingData() {
        // Resets the settings with an empty array and zero values.
        settingBean.init(new byte[0], 0, (short) 0, (short) 0, 0, 0, 0);
        // Unlike sendSettingData, this sends on the caller's thread and skips the connection and
        // change checks.
        BaseApplication.getInstance().sendData(false, settingBean.getBytes());
    }

    @Override
    public void setRocker(int leftRight, int frontBack, int accelerator, int rotate) {

    }

    @Override
    public void setRotate() {

    }

    @Override
    public void setDetect(boolean enable) {

    }

    @Override
    public void setFollow(int pitch, int yaw, int acc, int roll) {

    }

    @Override
    public void setLightCtrl() {

    }

    @Override
    public void setResolution(int resolution) {

    }

    @Override
    public void setDetectCapture() {

    }
}
