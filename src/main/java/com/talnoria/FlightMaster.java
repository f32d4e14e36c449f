/*
 * Keeps one shared handler that reacts to numeric device notifications and parses the byte stream
 * coming from the aircraft. onNotifyData updates static connection flags and the network clients
 * on connect and disconnect. On code 2027 it reads the device info block, sets flightType and
 * flightResolve from its model byte and starts the matching command set through cmd().
 * onNormalData ignores data until that block has been read. It then joins each chunk to the bytes
 * left over from the previous one and scans for 25-byte 0x66 frames or 'X'-framed GPS packets,
 * depending on flightType, posting each decoded result through EventDispatcher.
 */
package com.talnoria;

import android.os.Looper;

import com.talnoria.gps.LGGetFlyLineBean;
import com.talnoria.gps.LGGetSettingBean;
import com.talnoria.gps.LGPlaneBean;
import com.talnoria.gps.LGPlaneGpsBean;
import com.talnoria.gps.LGTestBean;
import com.talnoria.gps.LGVersionInfoBean;
import com.torrelin.baselib.DDLog;
import com.torrelin.baselib.configs.CameraSet;
import com.torrelin.baselib.enums.FlightResolve;
import com.torrelin.baselib.enums.FlightType;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.netty.ParseUtil;
import com.torrelin.baselib.okhttp.ClientManager;
import com.torrelin.baselib.okhttp.ClientManagerForMapBox;
import com.torrelin.baselib.utils.SPHelper;
import com.utils.ObjectUtils;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.TFCardUtils;
import com.valdelix.baselibrary.utils.WifiDeviceInfoUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlightMaster {

    /**
     * Cached command set; cmd() replaces it whenever its class no longer matches flightType.
     */
    private static volatile ICommand commander;//操作指令库
    private static volatile FlightMaster instance = null;

    /**
     * Stays FLIGHT_NO_GPS until byte 32 of a device info block says otherwise; both cmd() and the
     * frame format in onNormalData depend on it.
     */
    public static FlightType flightType = FlightType.FLIGHT_NO_GPS;
    public static FlightResolve flightResolve = FlightResolve.RESOLVE_720;//分辨率
    /**
     * Hex text and byte length of the latest device info block, both set when notification 2027
     * arrives.
     */
    public static String wifiInfoData;//wifi数据

    public static int wifiInfoLen;//wifi数据长度

    /**
     * Set by the first valid flight controller frame and cleared on disconnect (2016). In the
     * no-GPS path, its false-to-true change is what makes the product data get stored and event
     * 152 get posted, once per connection.
     */
    public static AtomicBoolean isFlightCtrlConnected = new AtomicBoolean(false);//飞行器是否连接
    /**
     * Gate for onNormalData: it becomes true only after a device info block of at least 33 bytes
     * has been parsed, and disconnect clears it.
     */
    public static boolean isGetWifiInfo = false;//是否接收到wifi数据
    public static boolean isToGuide = false;

    public static float height, width;
    /**
     * Bytes after the last complete frame of the previous chunk. They are put in front of the next
     * chunk so that a frame split across two reads can still be matched.
     */
    private byte[] remainBytes = null;
    private LGGetSettingBean settingBean;//设置数据
    private LGVersionInfoBean versionInfoBean;//版本号
    /**
     * Lets GPS version info be stored only once per connection; disconnect resets it.
     */
    private boolean isGetGPSVersion = false;
    /**
     * Stop flag for the polling thread in sendWifiInfo: connect sets it false and a parsed device
     * info block sets it true.
     */
    private boolean isStartSendWifiInfo = false;

    public static boolean isConnectFlight = false;//判断Wi-Fi是否连接上
    /**
     * Time of the last event 97, used to throttle notification 2026.
     */
    private long startTime = 0;

    private FlightMaster() {
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static FlightMaster getInstance() {
        if (instance == null) {
            synchronized (FlightMaster.class) {
                if (instance == null) {
                    instance = new FlightMaster();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the command set for the current flightType, making a new one when none is cached or
     * the cached one is the other class. For any flightType other than these two, the cached
     * commander is returned unchanged.
     */
    public static ICommand cmd() {
        if (flightType == FlightType.FLIGHT_GPS) {
            if (commander == null || !(commander instanceof FlightGpsCommand)) {
                commander = new FlightGpsCommand();
            }
        }
        if (flightType == FlightType.FLIGHT_NO_GPS) {
            if (commander == null || !(commander instanceof FlightCommand)) {
                commander = new FlightCommand();
            }
        }
        return commander;
    }

    /**
     * Starts a background thread that asks for device info every second through
     * WifiDeviceInfoUtils.getInfo(). It stops only when case 2027 sets isStartSendWifiInfo after a
     * valid block. An interrupt is logged and the loop goes on.
     */
    private void sendWifiInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStartSendWifiInfo) {
                    try {
                        DDLog.e("888", "-----开始发送获取wifi数据------");
                        WifiDeviceInfoUtils.getInfo();
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * True when called on the Android main looper thread; onNormalData only logs it.
     */
    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Dispatches on notification codes. Codes without a case are only logged.
     */
    public void onNotifyData(int type) {
        DDLog.w("通知：" + type);
        switch (type) {
            case 2015:
                DDLog.e("onNotify 连接wifi :" + type);
                break;
            case 2016:
                DDLog.e(">>555>> ----------》》》》断开连接》》》》---------");
                DDLog.e("onNotify 断开wifi:" + type);
                // Disconnect: both HTTP clients are told the network is gone, and the flags are
                // cleared. onNormalData then stops parsing, and the next connection reads device
                // info and versions again.
                ClientManager.getInstance().onNetworkChanged(false);
                ClientManagerForMapBox.getInstance().onNetworkChanged(false);
                isFlightCtrlConnected.set(false);
                EventDispatcher.get().sendEvent(99);
                isGetWifiInfo = false;
                isConnectFlight = false;

                isGetGPSVersion = false;
                break;
            case 2025:
                DDLog.e(">>555>> -----------《《《《连接上设备《《《《《《----------");
                DDLog.e("onNotify 连接上设备:" + type + ", BaseApplication.isDeviceConnected()->" + BaseApplication.isDeviceConnected());
                // Device connected. The stop flag is reset before the poll thread starts; if it
                // were still true from a previous connection, the new loop would end at once.
                ClientManager.getInstance().onNetworkChanged(true);
                ClientManagerForMapBox.getInstance().onNetworkChanged(true);
                TFCardUtils.getStatus();
                TFCardUtils.getSpace();

                isStartSendWifiInfo = false;
                sendWifiInfo();
                isConnectFlight = true;
                EventDispatcher.get().sendEvent(98);

                break;
            case 2026:
                // Posts event 97 at most once per second. For example, a notification 1500 ms
                // after the last post posts again, while one at 800 ms is dropped.
                long endTime = System.currentTimeMillis();
                if (endTime - startTime > 1000) {
                    EventDispatcher.get().sendEvent(97);
                    startTime = endTime;
                }
                break;
            case 2027:
                // Device info block, as read below: bytes 0-11 are the device id, byte 12 the
                // electronic stabilization flag, 13-15 saturation, contrast and brightness, 16-17
                // the preview resolution, 18-19 the board resolution, and 32 the model type. A
                // block shorter than 33 bytes is ignored, so polling continues.
                byte[] data = WifiDeviceInfoUtils.getData();
                wifiInfoLen = data.length;
                wifiInfoData = ParseUtil.byteToHexString(data);
                DDLog.e("wifi信息：" + ParseUtil.byteToHexString(data) + ", length: " + data.length);
                if (data != null && data.length >= 33) {
                    byte[] bytes = new byte[12];
                    System.arraycopy(WifiDeviceInfoUtils.getData(), 0, bytes, 0, bytes.length);
                    // The device id is decoded with the platform default charset.
                    String deviceId = new String(bytes);
                    boolean isSupport = (data[12] == 1);
                    int saturation = ObjectUtils.toInt(data[13]);
                    int contrast = ObjectUtils.toInt(data[14]);
                    int bright = ObjectUtils.toInt(data[15]);
                    String modifyResolutionInfo = ObjectUtils.getResolvingPower(data[18]) + " " + ObjectUtils.toInt(data[19]);
                    String previewResolutionInfo = ObjectUtils.getResolvingPower(data[16]) + " " + ObjectUtils.toInt(data[17]);
                    EventDispatcher.get().sendEvent(132);
                    StringBuilder allResolutionInfo = new StringBuilder();
                    String wifiInfo = String.format(Locale.getDefault(), "设备id=%s 是否支持电子防抖=%s " +
                                    "饱和度=%d 对比度=%d 亮度=%d 回传分辨率=%s 板端分辨率=%s 支持切换的分辨率=%s",
                            deviceId, isSupport, saturation, contrast, bright, previewResolutionInfo,
                            modifyResolutionInfo, allResolutionInfo);
                    int modelType = ObjectUtils.toInt(data[32]);
                    DDLog.e("wifi信息：" + wifiInfo + "\n,type: " + modelType);
                    // Model type sets the aircraft kind and resolution. Only 2, 4 and 6 select
                    // GPS; 1 and 7 also mark the SD card as absent. For example, type 4 gives GPS
                    // at 1080. Any value without a case keeps the previous settings.
                    switch (modelType) {
                        case 1:
                            flightType = FlightType.FLIGHT_NO_GPS;
                            flightResolve = FlightResolve.RESOLVE_720;
                            CameraSet.isNoSdCard = true;
                            break;
                        case 2:
                            flightType = FlightType.FLIGHT_GPS;
                            flightResolve = FlightResolve.RESOLVE_720;
                            break;
                        case 3:
                            flightType = FlightType.FLIGHT_NO_GPS;
                            flightResolve = FlightResolve.RESOLVE_1080;
                            break;
                        case 4:
                            flightType = FlightType.FLIGHT_GPS;
                            flightResolve = FlightResolve.RESOLVE_1080;
                            break;
                        case 5:
                            flightType = FlightType.FLIGHT_NO_GPS;
                            flightResolve = FlightResolve.RESOLVE_2K;
                            break;
                        case 6:
                            flightType = FlightType.FLIGHT_GPS;
                            flightResolve = FlightResolve.RESOLVE_2K;
                            break;
                        case 7:
                            flightType = FlightType.FLIGHT_NO_GPS;
                            flightResolve = FlightResolve.RESOLVE_720;
                            CameraSet.isNoSdCard = true;
                            break;
                        case 8:
                            flightType = FlightType.FLIGHT_NO_GPS;
                            flightResolve = FlightResolve.RESOLVE_1080;
                            break;
                        case 9:
                            flightType = FlightType.FLIGHT_NO_GPS;
                            flightResolve = FlightResolve.RESOLVE_720;
                            break;
                        case 12:
                            flightType = FlightType.FLIGHT_NO_GPS;
                            flightResolve = FlightResolve.RESOLVE_720;
                            break;
                    }

                    // The stored camera version is cut at the first underscore, so "V10_beta"
                    // becomes "V10". A value without an underscore is stored whole, and null
                    // stores nothing.
                    String deviceVersion = BaseApplication.getDeviceVersion();
                    DDLog.e("wifi信息：deviceVersion: " + deviceVersion);
                    if (deviceVersion != null) {
                        int underline = deviceVersion.indexOf("_");
                        if (deviceVersion.contains("_")) {
                            deviceVersion = deviceVersion.substring(0, underline);
                        }
                        SPHelper.getInstance().setCameraCurVersion(deviceVersion);
                    }
                    // Order matters here. Polling stops, the detected type is saved, and
                    // startCommand runs only after flightType is set so that cmd() picks the right
                    // class. isGetWifiInfo is set last, which opens onNormalData.
                    isStartSendWifiInfo = true;
                    SPHelper.getInstance().setNoGpsFlightType(flightType == FlightType.FLIGHT_NO_GPS);
                    SPHelper.getInstance().set720PFlightResolve(flightResolve == FlightResolve.RESOLVE_720);
                    EventDispatcher.get().sendEvent(138);
                    cmd().startCommand();
                    isGetWifiInfo = true;
                    DDLog.e("888", "----收到wifi数据----");
                    DDLog.e(">>555>>  ---------------获取到wifi信息数据-------------");
                }
                break;
            // Codes 2018 and 2019 record whether a TF card is present; 2019 also clears the
            // need-format flag.
            case 2018:
                CameraSet.isNoSdCard = false;
                DDLog.e("有TF卡");
                EventDispatcher.get().sendEvent(134);
                break;
            case 2029:
                CameraSet.sdfreespace = TFCardUtils.getRemainSpace();
                CameraSet.sdtotalspace = TFCardUtils.getTotalSpace();
                DDLog.e("tf卡剩余容量： " + TFCardUtils.getRemainSpace() + ", 总大小： " + TFCardUtils.getTotalSpace());
                EventDispatcher.get().sendEvent(148);
                break;
            case 2030:
                DDLog.e("正在格式化中》》》》》》");
                EventDispatcher.get().sendEvent(154);
                break;
            case 2019:
                CameraSet.isNoSdCard = true;
                CameraSet.isNeedFormatSd = false;
                DDLog.e("没有TF卡");
                EventDispatcher.get().sendEvent(133);
                break;
            case 2020:
                DDLog.e("开始格式化TF卡");
                EventDispatcher.get().sendEvent(135);
                break;
            // A failed format (2022) or a card reported as needing a format (2024) sets
            // isNeedFormatSd, a completed format (2021) clears it, and 2023 asks for the card to
            // be reinserted.
            case 2022:
                DDLog.e("TF卡格式化失败");
                CameraSet.isNeedFormatSd = true;
                EventDispatcher.get().sendEvent(123);
                break;
            case 2021:
                DDLog.e("格式化TF卡完成");
                CameraSet.isNeedFormatSd = false;
                EventDispatcher.get().sendEvent(122);
                break;
            case 2023:
                DDLog.e("TF卡需要插拔卡");
                CameraSet.isNeedPlugSd = true;
                EventDispatcher.get().sendEvent(137);
                break;
            case 2024:
                DDLog.e("TF卡需要格式化");
                CameraSet.isNeedFormatSd = true;
                EventDispatcher.get().sendEvent(136);
                break;

        }
    }

    /**
     * Does nothing until device info has been received. Otherwise, leftover bytes are put before
     * the new chunk and all complete frames are decoded.
     */
    public void onNormalData(byte data[]) {
        if (!isGetWifiInfo) return;
        try {
            DDLog.w("是否在主线程1：" + isMainThread());
            if (remainBytes != null) {
                data = ParseUtil.concatAll(remainBytes, data);
            }
            // End index of the last matched frame. Bytes before it are dropped and bytes after it
            // are kept. For example, in a 60-byte buffer with one 25-byte frame at index 10, count
            // is 35 and 25 bytes are kept. With no match, count stays 0, so the whole buffer is
            // kept and added to the next chunk.
            int count = 0;
            if (flightType == FlightType.FLIGHT_NO_GPS) {
                // A no-GPS frame starts with 0x66 and is REV_LEN (25) bytes long.
                // LG_DATA.getCheckCode over i+1 to i+23 must equal byte i+24. After a match the
                // scan moves on from i+1, not from the end of the frame.
                for (int i = 0; i < (data.length - 4); i++) {
                    if (data[i] == (byte) 0x66 && data.length - i >= LG_RECV.REV_LEN) {
                        if (LG_DATA.getCheckCode(data, i + 1, i + LG_RECV.REV_LEN - 2) == data[i + LG_RECV.REV_LEN - 1]) {
                            byte[] find = new byte[LG_RECV.REV_LEN];
                            System.arraycopy(data, i, find, 0, find.length);
                            LG_RECV recv = LG_DATA.setRevData(find);
                            // Only the first frame after a connection stores the manufacturer
                            // code, SN and version and posts event 152. Every matched frame posts
                            // event 121 with the decoded data.
                            if (!isFlightCtrlConnected.get()) {
                                SPHelper.getInstance().setProductClass(recv.ManufacturerCode + "");
                                SPHelper.getInstance().setFlightControllerSN(recv.SN);
                                SPHelper.getInstance().setFlightCurVersion(recv.getVersionCode());
                                EventDispatcher.get().sendEvent(152);
                            }

                            isFlightCtrlConnected.set(true);

                            DDLog.d("飞控解析数据>>>>",recv.toString());

                            EventDispatcher.get().sendEvent(121, recv);
                            count = i + find.length;
                        }
                    }
                }
            }
            if (flightType == FlightType.FLIGHT_GPS) {
                for (int i = 0; i < (data.length - 4); i++) {
                    // GPS frame: 'X', type byte, length n, n payload bytes, then a checksum at
                    // i+3+n, n+4 bytes in all. Example: n=10 gives a 14-byte frame with its
                    // checksum at i+13 and count = i+14. n is read as an unsigned byte, 0 to 255.
                    if (data[i] == (byte) 'X' && data.length > (i + 3 + (data[i + 2] & 0xFF))) {
                        if (LG_DATA.getCheckCode(data, i + 1, i + 2 + (data[i + 2] & 0xFF)) == data[i + 3 + (data[i + 2] & 0xFF)]) {
                            byte[] find = new byte[data[i + 2] & 0xFF];
                            System.arraycopy(data, i + 3, find, 0, find.length);
                            byte type = data[i + 1];
                            isFlightCtrlConnected.set(true);
                            // The type byte selects the decoder for the payload. Types without a
                            // case are skipped, but count still moves past them.
                            switch (type) {
                                case (byte) 0x8A://设置数据
                                    settingBean = LGDataUtils.convertGetSetInfo(find);
                                    // The raw payload and its parsed form are both handed to the
                                    // cached command set, and upro_mode 1 switches
                                    // FlightGpsCommand into its new mode.
                                    commander.setSettingData(find, settingBean);
                                    FlightGpsCommand.isNewMode = (settingBean.upro_mode == 1);

                                    EventDispatcher.get().sendEvent(126, settingBean);
                                    DDLog.d("飞控解析数据>>>>", "0x8a_设置数据： " + settingBean.toString());
                                    break;
                                case (byte) 0x8B://飞控基本数据
                                    LGPlaneBean planeBean = LGDataUtils.convertGetPlaneInfo(find);

                                    EventDispatcher.get().sendEvent(127, planeBean);
                                    DDLog.d("飞控解析数据>>>>", "0x8b_飞控基本数据： " + planeBean.toString());
                                    break;
                                case (byte) 0x8C://GPS数据
                                    LGPlaneGpsBean gpsBean = LGDataUtils.convertGetPlaneGpsInfo(find);

                                    EventDispatcher.get().sendEvent(128, gpsBean);
                                    DDLog.d("飞控解析数据>>>>", "0x8c_GPS数据： " + gpsBean.toString());
                                    break;
                                case (byte) 0x8D://测试
                                    LGTestBean testBean = LGDataUtils.convertGetTestInfo(find);

                                    EventDispatcher.get().sendEvent(129, testBean);
                                    DDLog.d("飞控解析数据>>>>", "0x8d_测试数据： " + testBean.toString());
                                    break;
                                case (byte) 0x8E://版本号信息
                                    versionInfoBean = LGDataUtils.convertGetVersionInfo(find);
                                    DDLog.d("飞控解析数据>>>>", "0x8e_版本数据：" + versionInfoBean.toString());
                                    // Version data is stored only once per connection, and only
                                    // when plane1 is non-zero. Until then, each later 0x8E frame
                                    // tries again.
                                    if (!isGetGPSVersion && versionInfoBean.plane1 != 0) {
                                        isGetGPSVersion = true;
                                        String version = versionInfoBean.getVersion();
                                        SPHelper.getInstance().setProductClass(versionInfoBean.getPlane());
                                        SPHelper.getInstance().setFlightControllerSN(versionInfoBean.flightSN + "");
                                        SPHelper.getInstance().setFlightCurVersion(version);
                                        SPHelper.getInstance().setRemoteControllerSN(versionInfoBean.remoteSN + "");
                                        EventDispatcher.get().sendEvent(152);
                                    }
                                    break;
                                case (byte) 0x83://环绕应答
                                    DDLog.d("飞控解析数据>>>>", "0x83_环绕应答数据： " + LGDataUtils.convertGetCycle(find).toString());
                                    break;
                                case (byte) 0x84://航点应答
                                    LGGetFlyLineBean flyLineBean = LGDataUtils.convertGetFlyLine(find);
                                    DDLog.d("飞控解析数据>>>>", "0x84_航点应答数据： " + flyLineBean.toString());
                                    EventDispatcher.get().sendEvent(125, flyLineBean);
                                    break;
                            }
                            // Moves past the header, type, length, payload and checksum bytes.
                            count = i + 4 + (data[i + 2] & 0xFF);
                        }
                    }
                }
            }
            // Keeps any tail after the last frame for the next call, or clears it when nothing is
            // left.
            if (data.length - count >= 1) {
                remainBytes = new byte[data.length - count];
                System.arraycopy(data, count, remainBytes, 0, remainBytes.length);
            } else {
                remainBytes = null;
            }
        } catch (Exception e) {
            // Logs at most the first 100 bytes of the buffer.
            DDLog.e("解析错误:" + ParseUtil.byteToHexString(data, Math.min(100, data.length)) + "\n" + e.getMessage());
            // The bytes that failed are dropped, so the next chunk is not parsed behind them.
            remainBytes = null;
        }
    }

    /**
     * Last parsed 0x8A settings; null until such a frame has arrived.
     */
    public LGGetSettingBean getSetBean() {
        return settingBean;
    }

    /**
     * Last parsed 0x8E version info; null until such a frame has arrived.
     */
    public LGVersionInfoBean getVersionInfoBean() {
        return versionInfoBean;
    }
}
