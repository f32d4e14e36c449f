/*
 * Drives flight control by keeping one shared packet up to date and sending it over and over.
 * startCommand starts a background loop that sends the bytes built from LG_DATA every 50 ms, but
 * only while the device is connected and one of two activities is running. The setters only write
 * fields of LG_DATA.sendData, so a new value reaches the device on the loop's next pass. One-shot
 * actions set a field to 1 for one second on a pool thread and then back to 0, which the loop
 * sends as a short pulse. Without a running startCommand loop, no field change is ever sent.
 */
package com.talnoria;

import com.talnoria.gps.LGFlyLineBean;
import com.talnoria.gps.LGGetSettingBean;
import com.torrelin.baselib.DDLog;
import com.torrelin.baselib.configs.PhoneConfig;
import com.torrelin.baselib.netty.ParseUtil;
import com.valdelix.baselibrary.base.BaseApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 已实现飞行控制的命令
 */
public class FlightCommand implements  ICommand {
    //线程池
    private ExecutorService threadPool;

    /**
     * A cached pool makes threads as needed, so the sending loop, which keeps its thread until
     * disconnect, never stops the one-second pulse tasks from running.
     */
    public FlightCommand(){
        threadPool = Executors.newCachedThreadPool();
    }

    /**
     * 开启控制命令的发送
     */
    @Override
    public void startCommand(){
        // The loop runs on a pool thread, so the caller returns at once.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The condition is checked on each pass. Once the device reports disconnected, the
                // task ends and nothing is sent until startCommand is called again.
                while (BaseApplication.isDeviceConnected())
                    try {
                        // When neither activity flag is set, the loop keeps sleeping but sends
                        // nothing. Fields set in the meantime go out once an activity is running
                        // again.
                        if(PhoneConfig.isMainActivityRunning || PhoneConfig.isKernelActivityRunning)
                        {
                            // There is no queue: setters overwrite the fields, so only the values
                            // present at send time are sent, and an intermediate value that lasts
                            // under 50 ms may never go out.
                            BaseApplication.getInstance().sendData(true,LG_DATA.getSendBytes());
                            // The log calls getSendBytes again, so it shows the fields at that
                            // moment, which can differ from what was sent if a setter ran in
                            // between.
                            DDLog.d("发送数据>>>>", ParseUtil.byteToHexString(LG_DATA.getSendBytes()));
                        }
                        // A 50 ms sleep gives about 20 packets per second, plus the time each send
                        // takes.
                        Thread.sleep(50);
                    }catch (Exception e){

                    }

            }
        });
    }

    /**
     * 客户端摇杆控制
     * @param leftRight 左右 0-1000，500为中
     * @param frontBack 前后 0-1000，500为中
     * @param accelerator 油门 0-1000
     * @param rotate 旋转 0-1000，500为中
     */
    @Override
    public void setRocker(int leftRight,int frontBack,int accelerator,int rotate){
        // All four stick axes are written in one call and stored as given, with no range check;
        // 500 is the centre value.
        LG_DATA.sendData.Roll= leftRight ;//左右
        LG_DATA.sendData.Pitch= frontBack ;//前后
        LG_DATA.sendData.Acc= accelerator ;//油门
        LG_DATA.sendData.Yaw= rotate ;//旋转
    }

    /**
     * 摇杆控制
     * @param speed  油门
     */
    @Override
    public void setAccelerator(int speed) {
        LG_DATA.sendData.Acc= speed ;//油门
    }

    /**
     * 摇杆控制
     * @param direction 旋转  0-1000，500为中，小于500向左大于500向右旋转，范围0-1000
     */
    @Override
    public void setRotate(int direction) {
        LG_DATA.sendData.Yaw= direction ;//旋转
    }

    /**
     * 摇杆控制
     * @param direction 前后  0-1000，500为中，小于500向前大于500向后，范围0-1000
     */
    @Override
    public void setFrontBack(int direction) {
        LG_DATA.sendData.Pitch= direction ;//前后
    }

    /**
     *  * 摇杆控制
     * @param direction 左右 0-1000，500为中，小于500向左大于500向右旋转，范围0-1000
     */
    @Override
    public void setLeftRight(int direction) {
        LG_DATA.sendData.Roll= direction ;//左右
    }

    /**
     * 是否开始低速模式，旋转和传轴为中速  0：普通模式 ，1：低速模式
     * @param lowSpeed
     */
    @Override
    public void setLowSpeed(int lowSpeed) {
        // Unlike the pulsed flags, this value stays in every packet until it is set again.
        LG_DATA.sendData.LowSpeedMode= lowSpeed ;
    }

    /**
     * 新的飞行控制模式
     * @param newMode
     */
    @Override
    public void setNewOpenMode(boolean newMode) {

        // Pulse: NewMode is 1 for 1000 ms, so at one packet per 50 ms about 20 packets carry 1
        // before it returns to 0.
        threadPool.execute(() -> {
            try {
                LG_DATA.sendData.NewMode= 1 ;
                Thread.sleep(1000);
                LG_DATA.sendData.NewMode= 0 ;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * 减速降落  0：普通模式 ，1：降落模式
     * 只有油门为0 的时候才可以开启降落模式，降落到离地面不到1米的位置，会自动锁定电机
     */
    @Override
    public void setLand() {
        // Same one-second pulse on Land. The caller returns before the pulse ends.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                //减速降落  0：普通模式 ，1：降落模式
                try {
                    LG_DATA.sendData.Land= 1 ;
                    Thread.sleep(1000);
                    LG_DATA.sendData.Land= 0 ;
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 急停  0：普通模式 ，1：急停模式
     */
    @Override
    public void setFastStop() {
        // Same one-second pulse on FastStop.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LG_DATA.sendData.FastStop= 1 ;
                    Thread.sleep(1000);
                    LG_DATA.sendData.FastStop= 0 ;
                }catch (Exception e){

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
        // Same one-second pulse on GyroCalibration.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    LG_DATA.sendData.GyroCalibration = 1;
                    Thread.sleep(1000);
                    LG_DATA.sendData.GyroCalibration = 0;
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void setRotate() {
        // Same one-second pulse on Rotate. This overload takes no argument and does not touch Yaw,
        // which setRotate(int) writes.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LG_DATA.sendData.Rotate= 1 ;
                    Thread.sleep(1000);
                    LG_DATA.sendData.Rotate= 0 ;
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 灯控模式
     */
    @Override
    public void setLightCtrl() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on LightCtrl.
                    LG_DATA.sendData.LightCtrl= 1 ;
                    Thread.sleep(1000);
                    LG_DATA.sendData.LightCtrl= 0 ;
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 手势拍照下的两种检测模式选择
     * 手势拍照 后 两个脉冲位->00 => 模式A，11 : 模式B
     */
    @Override
    public void setDetectCapture() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // HandDetect is also written by setDetect. After this pulse it is 0, whatever
                    // setDetect set before.
                    LG_DATA.sendData.HandDetect= 1 ;
                    Thread.sleep(1000);
                    LG_DATA.sendData.HandDetect= 0 ;
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 锁定指令
     */
    @Override
    public void setLock() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on Lock.
                    LG_DATA.sendData.Lock= 1 ;
                    Thread.sleep(1000);
                    LG_DATA.sendData.Lock= 0 ;
                }catch (Exception e){

                }
            }
        });
    }

    /**
     * 不带头模式开启
     * @param enable
     */
    @Override
    public void setNoHead(boolean enable) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same one-second pulse on NoHead.
                    LG_DATA.sendData.NoHead= 1 ;
                    Thread.sleep(1000);
                    LG_DATA.sendData.NoHead= 0 ;
                }catch (Exception e){

                }
            }
        });
    }

    @Override
    public void setSpeed(int speed) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike the other pulses, this one holds the caller's value for one second
                    // and then resets Speed to 0. For example, setSpeed(2) sends 2 in about 20
                    // packets, then 0.
                    LG_DATA.sendData.Speed= speed ;
                    Thread.sleep(1000);
                    LG_DATA.sendData.Speed= 0 ;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 图传视频分辨率的切换
     */
    @Override
    public void setResolution(int resolution) {
        // Kept until changed, so every later packet carries this resolution.
        LG_DATA.sendData.Resolution= resolution ;
    }

    /**
     * 开启或者关闭手势检测
     * @param enable
     */
    @Override
    public void setDetect(boolean enable) {
        // true is stored as 1 and false as 0, and the value stays until it is changed or
        // setDetectCapture pulses the same field.
        LG_DATA.sendData.HandDetect= enable?1:0 ;
    }

    @Override
    public void setFollow(int pitch, int yaw, int acc, int roll) {
        // The follow fields are separate from the Roll/Pitch/Acc/Yaw stick fields. The argument
        // order here is pitch, yaw, acc, roll, not the order setRocker uses.
        LG_DATA.sendData.FollowPitch= pitch ;
        LG_DATA.sendData.FollowYaw= yaw ;
        LG_DATA.sendData.FollowAcc= acc;//油门
        LG_DATA.sendData.FollowRoll= roll ;
    }


    /**===========================以下接口用不到会忽略 ===========================*/
    @Override
    public void sendFollowData(boolean isSend) {
    }

    @Override
    public void sendPointFlightData(LGFlyLineBean flyLineBean) {
    }

    @Override
    public void startPointFly() {
    }

    @Override
    public void startCircleFly() {
    }

    @Override
    public void setSettingData(byte[] data,LGGetSettingBean getSettingBean) {
    }

    @Override
    public void setGoHome() {
    }

    @Override
    public void setFollowGps(double lon, double lat) {
    }

    @Override
    public void cancelGpsMode() {
    }

    @Override
    public void startFollowMeFly() {
    }

    @Override
    public void setMagCor() {
    }

    @Override
    public void setTakeOff() {
    }

    @Override
    public void initSettingData() {
    }

    @Override
    public void setSurroundDirection(int direction) {
    }

    @Override
    public void setSurroundRadius(int radius) {
    }

    @Override
    public void setSurroundSpeed(int speed) {
    }

    @Override
    public void sendSettingData() {
    }

    @Override
    public void setLimitHeight(short height) {
    }

    @Override
    public void setLimitDistance(short distance) {
    }

    @Override
    public void setWorkMode(boolean mode) {
    }
}
