/*
 * Runs the main flight screen. It builds one controller per screen region over views from its
 * layout, then drives them from the messages that EventDispatcher passes to onEvent. Telemetry for
 * the no-GPS aircraft goes through onFlightInfo. Telemetry for the GPS aircraft goes through
 * setPlaneInfo and the GPS-position case. Both paths fan the data out to the top, left, right,
 * warning, settings and map controllers, and the disconnect case puts all of them back into an
 * idle state. Lifecycle callbacks start and stop the video preview, the map and location, and set
 * PhoneConfig flags that the telemetry handlers read.
 */
package com.torrelin.kernel;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talnoria.FlightGpsCommand;
import com.talnoria.FlightMaster;
import com.talnoria.LG_DATA;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGGetSettingBean;
import com.talnoria.gps.LGPlaneBean;
import com.talnoria.gps.LGPlaneGpsBean;
import com.torrelin.baselib.ActivityKeeper;
import com.torrelin.baselib.DDLog;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.base.BaseDialog;
import com.torrelin.baselib.base.BaseSyncDialog;
import com.torrelin.baselib.configs.CameraSet;
import com.torrelin.baselib.configs.PhoneConfig;
import com.torrelin.baselib.enums.FlightResolve;
import com.torrelin.baselib.enums.NetworkType;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.listener.OnNetworkChangeListener;
import com.torrelin.baselib.listener.SimpleResultListener;
import com.torrelin.baselib.utils.SPHelper;
import com.torrelin.baselib.utils.ScreenUtils;
import com.torrelin.baselib.utils.ToastUtil;
import com.torrelin.kernel.album.LocalGalleryActivity;
import com.torrelin.kernel.album.RemoteMediaActivity;
import com.torrelin.kernel.controllers.ActionCancelController;
import com.torrelin.kernel.controllers.BottomController;
import com.torrelin.kernel.controllers.CalibrationController;
import com.torrelin.kernel.controllers.CameraSetController;
import com.torrelin.kernel.controllers.DirectController;
import com.torrelin.kernel.controllers.GpsConnectTipsController;
import com.torrelin.kernel.controllers.GravityDetectionController;
import com.torrelin.kernel.controllers.GuideController;
import com.torrelin.kernel.controllers.GuideFormatSdController;
import com.torrelin.kernel.controllers.IntelligentModelController;
import com.torrelin.kernel.controllers.LeftController;
import com.torrelin.kernel.controllers.MapVideoController;
import com.torrelin.kernel.controllers.ModeController;
import com.torrelin.kernel.controllers.RightController;
import com.torrelin.kernel.controllers.RockController;
import com.torrelin.kernel.controllers.SdFormatController;
import com.torrelin.kernel.controllers.TakeoffTipsController;
import com.torrelin.kernel.controllers.TestController;
import com.torrelin.kernel.controllers.TopController;
import com.torrelin.kernel.controllers.WarnController;
import com.torrelin.kernel.controllers.settings.Setting5Controller;
import com.torrelin.kernel.controllers.settings.SettingController;
import com.torrelin.kernel.services.LocationService;
import com.torrelin.kernel.utils.FlightLogRecorder;
import com.torrelin.kernel.utils.FwDownloadManager;
import com.torrelin.kernel.utils.PermissionUtil;
import com.torrelin.kernel.utils.SNManager;
import com.torrelin.kernel.utils.ScreenShotUtil;
import com.torrelin.kernel.utils.SendTfFormatUtil;
import com.torrelin.kernel.view.CaptureAnimImageView;
import com.torrelin.kernel.view.EmergencyStopView;
import com.torrelin.kernel.view.LeftErrorTipsView;
import com.torrelin.kernel.view.RightTipsView;
import com.torrelin.kernel.view.dialog.GeneralDialog;
import com.logan.flight.FlightConfig;
import com.utils.SimplePhotographListener;
import com.utils.SimpleVideoGraphListener;
import com.valdelix.ICamActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.TFCardUtils;
import com.valdelix.baselibrary.utils.WifiDeviceInfoUtils;

/**
 * Implements three listener interfaces. Network callbacks arrive through OnNetworkChangeListener,
 * app events through EventDispatcher, and a Boolean result through SimpleResultListener, whose
 * onResult here asks again for location permission or closes the GPS settings dialog.
 */
public class KernelActivity extends ICamActivity implements OnNetworkChangeListener, EventDispatcher.OnEventListener, SimpleResultListener<Boolean> {

    /**
     * Cleared by the connect event and set by the first plane packet afterwards, so
     * initSettingData is sent once per connection.
     */
    public boolean isSendSetData = false;
    /**
     * Holds whether the previous plane packet was in point-flight mode, so setPlaneInfo acts only
     * when that state changes. The disconnect event clears it.
     */
    private boolean isPointFlying = false;

    private TopController topController;
    private BottomController bottomController;
    private LeftController leftController;
    private RightController rightController;
    private RockController rockController;
    private ModeController modeController;
    private TestController testController;
    private TakeoffTipsController takeoffTipsController;
    private GpsConnectTipsController gpsConnectTipsController;
    private IntelligentModelController intelligentModelController;
    private SdFormatController sdFormatController;
    private LeftErrorTipsView leftErrorTipsView;
    private ActionCancelController actionCancelController;
    private CaptureAnimImageView captureView;
    private EmergencyStopView emergencyStopView;
    private GuideController guideController;
    private GuideFormatSdController guideFormatSdController;
    private WarnController warnController;
    private DirectController directController;

    /**
     * Chosen once in initView from the flight-type preference. Event 138 later toggles only the
     * map and bottom bar, so the intelligent-mode controller keeps the view picked at creation.
     */
    private View intelligentView;
    /**
     * The last plane packet from event 127. Event 128 hands it to bottomController along with the
     * GPS data, so it is null until the first 127 arrives.
     */
    private LGPlaneBean planeBean;

    private View splashView;
    private ViewStub stubGridLine;

    private SettingController settingController;
    private CameraSetController cameraSetController;
    private MapVideoController mapVideoController;
    /**
     * Set when point flight starts. Zero means no start was recorded, and setPlaneInfo checks for
     * that before it computes a flight time.
     */
    private long startTime = 0;


    /**
     * Remembers the user's grid choice, so event 143 can restore the grid when returning to video
     * mode after map mode has hidden it.
     */
    private boolean gridLineVisible = false;

    /**
     * Created on the first event 136 and reused by every later one.
     */
    private GeneralDialog formatSdDialog;
    private RightTipsView tvRightCamParamTips;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_kernel);
        EventDispatcher.get().registerEvent(this);
        initView(savedInstanceState);
        // Must follow initView, because the guide uses guideController, topController,
        // leftController and intelligentModelController.
        showGuideOnFirstInstall();
    }

    /**
     * Each controller is built from this activity and the root view or ViewStub it manages. The
     * flight-type preference is read several times here to pick the intelligent-mode layout and to
     * decide whether the map and bottom bar are shown.
     */
    private void initView(Bundle savedInstanceState) {

        ViewStub settingStub = findViewById(R.id.stub_setting);
        settingController = new SettingController(this, settingStub);

        ViewStub cameraSetStub = findViewById(R.id.stub_camera_set);
        cameraSetController = new CameraSetController(this, cameraSetStub);

        ViewStub cancelActionStub = findViewById(R.id.stub_cancel_action);
        actionCancelController = new ActionCancelController(this, cancelActionStub);

        ViewStub guideFormatSdStub = findViewById(R.id.stub_guide_format_sd);
        guideFormatSdController = new GuideFormatSdController(this, guideFormatSdStub);

        View warnView = findViewById(R.id.view_warn_controller);
        warnController = new WarnController(this, warnView);

        View tipsView = findViewById(R.id.layout_tips);
        View gpsView = findViewById(R.id.layout_top_left_tips);
        stubGridLine = findViewById(R.id.stub_grid_line);
        leftErrorTipsView = findViewById(R.id.tip_view);
        splashView = findViewById(R.id.view_splash);
        captureView = findViewById(R.id.img_anim_capture);

        View mapView = findViewById(R.id.map_video_controller);

        View topView = findViewById(R.id.top_controller);
        View leftView = findViewById(R.id.left_controller);
        View rightView = findViewById(R.id.right_controller);
        View bottomView = findViewById(R.id.bottom_controller);

        View rockerView = findViewById(R.id.rocker_touch_controller);
        View modeView = findViewById(R.id.top_controller_mode);
        View directView = findViewById(R.id.direct_controller);
        View guideView = findViewById(R.id.view_photo_guide);
        View sdFormatView = findViewById(R.id.view_sd_format);

        tvRightCamParamTips = findViewById(R.id.tv_right_tips);
        // The no-GPS flight type uses a different intelligent-mode layout, and further down it
        // also hides the map container and the bottom bar.
        if (SPHelper.getInstance().getNoGpsFlightType()) {
            intelligentView = findViewById(R.id.view_intelligent_mode);
        } else {
            intelligentView = findViewById(R.id.view_intelligent_mode_gps);
        }
        intelligentModelController = new IntelligentModelController(this, intelligentView);

        mapVideoController = new MapVideoController(this, mapView);
        // The map controller gets the saved state here and the later onResume, onPause and
        // onDestroy calls, as a map view needs.
        mapVideoController.onCreate(savedInstanceState);
        mapVideoController.setMapContainerVisibility(!SPHelper.getInstance().getNoGpsFlightType());

        directController = new DirectController(this, directView);

        topController = new TopController(this, topView);
        bottomController = new BottomController(this, bottomView);
        leftController = new LeftController(this, leftView);
        rightController = new RightController(this, rightView);
        rockController = new RockController(this, rockerView);
        bottomController.setVisibility(SPHelper.getInstance().getNoGpsFlightType() ? View.GONE : View.VISIBLE);

        modeController = new ModeController(this, modeView);
        guideController = new GuideController(this, guideView);
        takeoffTipsController = new TakeoffTipsController(this, tipsView);
        gpsConnectTipsController = new GpsConnectTipsController(this, gpsView);

        // Needs both tip controllers, so it can run only after they are constructed just above.
        intelligentModelController.setTipController(takeoffTipsController, gpsConnectTipsController);

        sdFormatController = new SdFormatController(this, sdFormatView);
        testController = new TestController(this, findViewById(R.id.layout_test));

        // frameLayout is a superclass field. It is the video container that startPreview receives
        // and that setViewVideoParam sizes.
        frameLayout = findViewById(R.id.view_video);//播放器
        emergencyStopView = findViewById(R.id.emergency_stop_view);

        // Applied once here and again on events 132 and 143.
        setViewVideoParam();

        // Runs at startup and again whenever event 152 arrives.
        new SNManager().onSNReceived();
    }


    /**
     * Sizes the video container as if the screen were landscape. In portrait the screen's height
     * is taken as the width, so the long side is always the width bound.
     */
    private void setViewVideoParam() {
        int width;
        int height;
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            width = ScreenUtils.getScreenWidth(this);
            height = ScreenUtils.getScreenHeight(this);
        } else {
            width = ScreenUtils.getScreenHeight(this);
            height = ScreenUtils.getScreenWidth(this);
        }
        // Leaves the layout unchanged until a container exists and the video size is known,
        // meaning both dimensions are non-zero.
        if (null == frameLayout || FlightMaster.width == 0 || FlightMaster.height == 0) {
            return;
        }
        // The height always fills the screen, and the width follows the video ratio, capped at the
        // screen width. For example, a ratio of 2 on a 2400 x 1080 landscape screen gives 2160 x
        // 1080. A ratio of 3 gives 3240, which is capped to 2400. A narrower frame is centred.
        int controlWidth = (int) (height * (FlightMaster.width / FlightMaster.height));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Math.min(controlWidth, width), height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setLayoutParams(layoutParams);
    }

    private void showGuideOnFirstInstall() {
        // The first-entry flag is cleared at once, so the guide appears on one launch only. While
        // isToGuide is set, onFlightInfo skips modeController.setRemoteControl.
        if (SPHelper.getInstance().getAppFirstEnterMain()) {
            FlightMaster.isToGuide = true;
            SPHelper.getInstance().setAppFirstEnterMain(false);
            guideController.setVisibility(View.VISIBLE);
            guideController.setController(topController, leftController, intelligentModelController);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Preview restarts on every resume. The mute flag is set before the card status is
        // queried, so the first card event after returning shows no toast.
        startPreview(frameLayout);
        muteCardToastOnReturn = true;
        TFCardUtils.getStatus();
        TFCardUtils.getSpace();
        WifiDeviceInfoUtils.getInfo();
        // onFlightInfo reads isKernelActivityRunning before it updates the remote-control mode,
        // and setPlaneInfo reads it before it starts GPS calibration.
        PhoneConfig.isKernelActivityRunning = true;
        PhoneConfig.isKernelActivityPause = false;
        // Location is restarted only for the GPS flight type.
        if (!SPHelper.getInstance().getNoGpsFlightType()) {
            LocationService.getInstance().reStart();
        }
        onNetworkChanged(PhoneConfig.networkType);
        mapVideoController.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!SPHelper.getInstance().getNoGpsFlightType()) {
            PermissionUtil.requestLocationPermission(this, new SimpleResultListener<Boolean>() {
                @Override
                public void onResult(Boolean aBoolean) {
                    LocationService.getInstance().release();
                    mapVideoController.showMyLocation();
                }
            });
        }
    }

    @Override
    public void onResult(Boolean aBoolean) {
        if (!aBoolean) {
            PermissionUtil.requestLocationPermission(this, new SimpleResultListener<Boolean>() {
                @Override
                public void onResult(Boolean aBoolean) {
                }
            });
        } else {
            PermissionUtil.dismissToGpsSettingDialog();
        }
    }

    @Override
    protected void onPause() {
        // Flips the same two PhoneConfig flags that onResume sets, so telemetry handlers stop
        // foreground-only work while paused.
        super.onPause();
        PhoneConfig.isKernelActivityPause = true;
        PhoneConfig.isKernelActivityRunning = false;
        mapVideoController.onPause();
        GravityDetectionController.getInstance().unRegisterListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any recording in progress is ended through abnormalStopRecord when the screen is no
        // longer visible.
        rightController.abnormalStopRecord();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so no more events reach controllers that are being torn down, and
        // calls super.onDestroy last.
        EventDispatcher.get().unRegisterEvent(this);
        mapVideoController.onDestroy();
        PhoneConfig.isKernelActivityRunning = false;
        leftErrorTipsView.onDestroy();
        // The flight log recorder is stopped only if it is running.
        if (FlightLogRecorder.getInstance().isStart()) {
            FlightLogRecorder.getInstance().stop();
        }
        takeoffTipsController.dismissPermissionDialog();
        rightController.disconnect();
        rightController.setOnclickEnable(false, true);
        emergencyStopView.release();
        directController.stop();
        rockController.exitMode();
        CalibrationController.getInstance().onDestroy();
        // Closes the map controller's permission dialog if it is showing, so it does not outlive
        // the activity window.
        BaseDialog dialog = mapVideoController.getPermission();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Back does nothing while the firmware download dialog is up. If the settings panel is open,
     * back closes it instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (FwDownloadManager.getInstance().isDialogShowing()) {
            return;
        }
        if (settingController.getVisibility() == View.VISIBLE) {
            settingController.setVisibility(View.GONE);
            return;
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Switches the camera state to video and looks up the registered KernelActivity through the
     * dispatcher. If one is found, it starts recording, telling rightController when recording
     * starts and stops, and reloads the local file list after the stop.
     */
    @Override
    protected void handDetectRecord() {
        CameraSet.isPhotoMode = false;
        KernelActivity kernelActivity = EventDispatcher.get().getController(KernelActivity.class);
        if (null != kernelActivity) {
            kernelActivity.record(new SimpleVideoGraphListener() {
                @Override
                public void onStop(String storageDirectory, String fileName) {
                    rightController.stopRecord();
                    LocalFileManager.getInstance().init();
                }

                @Override
                public void onStart() {
                    rightController.startRecord();
                }
            });

        }
    }

    @Override
    protected void handDetectTakePhoto() {
        CameraSet.isPhotoMode = true;
        KernelActivity kernelActivity = EventDispatcher.get().getController(KernelActivity.class);
        if (null != kernelActivity) {
            kernelActivity.takePhoto(new SimplePhotographListener() {
                @Override
                public void onSuccess(String storageDirectory, String fileName) {
                    rightController.takePhoto();
                    LocalFileManager.getInstance().init();
                }
            });
        }
    }


    @Override
    public void onCellularStateChanged(boolean isConnected) {

    }

    @Override
    public void onNetworkChanged(NetworkType networkType) {

    }


    private boolean muteCardToastOnReturn;
    private boolean muteCardToastAfterAlbum;

    /**
     * Increments on every no-GPS packet and returns to zero on disconnect. If it ever overflowed
     * to negative values, Java's remainder is still 0 on every tenth value, so throttling would go
     * on.
     */
    private int flightInfoCount = 0;

    private void onFlightInfo(LG_RECV data) {
        // Each packet is logged before the throttle, so the log shows all of them even though the
        // UI sees one in ten.
        DDLog.e("收到remoter 1数据：" + data.toString());
        flightInfoCount++;
        // Only every tenth packet reaches the UI. flightInfoCount is reset to 0 on disconnect, so
        // after reconnecting the first refresh comes with the tenth packet.
        if (flightInfoCount % 10 != 0) {//每10包刷新一次UI
            return;
        }

        topController.refreshUI(data);
        leftController.setUpDown(data.isFlying);

        CalibrationController.getInstance().startLevelCalibration(this, data);
        intelligentModelController.setStatus(data);
        // The first settings page is refilled from LG_DATA.recvData only while settings are
        // hidden, so values the user is editing are not overwritten. Pages 5 and 3 are updated on
        // every shown packet.
        if (settingController.getVisibility() != View.VISIBLE)
            settingController.setSetting1Value(LG_DATA.recvData);
        settingController.setSetting5Value(data);

        settingController.setSetting3Value(data);

        // The emergency-stop view is shown only when the packet reports flying and the controller
        // link is down.
        emergencyStopView.setVisibility((data.isFlying && !data.CtrlConnected) ? View.VISIBLE : View.GONE);
        rightController.isLowPowerMode(data.isLowPower);
        rightController.revNoGpsData(data);

        warnController.errorShow(data);
        // The error tips view starts on the first shown packet. Disconnect destroys it, so it
        // starts again after a reconnect.
        if (!leftErrorTipsView.isStart()) {
            leftErrorTipsView.start();
        }
        leftErrorTipsView.errorShow(data);
        // Remote-control mode is left alone during the first-run guide and while the activity is
        // not in the foreground.
        if (!FlightMaster.isToGuide && PhoneConfig.isKernelActivityRunning)
            modeController.setRemoteControl(data.CtrlConnected);

        // The speed-mode tip is told whether the settings panel is hidden, and setPlaneInfo passes
        // the same flag the same way.
        boolean isSettingHidden = settingController.getVisibility() != View.VISIBLE;
        takeoffTipsController.tipsSwitchSpeedModel(data, isSettingHidden);

    }


    @Override
    public void onEvent(Message msg) {
        switch (msg.what) {
            case 121:
                onFlightInfo((LG_RECV) msg.obj);
                break;

            case 97:
                topController.setWifiLevel(BaseApplication.wifiDeviceSignal);
                break;

            case 98:
                DDLog.e("onNotify 连接上设备 kernelActivity");
                startPreview(frameLayout);
                // Clearing isSendSetData makes the next plane packet send initSettingData again
                // for the new connection.
                isSendSetData = false;
                mapVideoController.setBackground(true);
                break;

            case 99:
                DDLog.e("onNotify 断开连接 kernelActivity");
                // Undoes the connected state. The throttle count and point-flight flag restart,
                // preview stops, recording ends and the controllers are blanked with null data.
                // The mute flag is set so the next card event is silent.
                flightInfoCount = 0;
                isPointFlying = false;
                takeoffTipsController.transOutLeft();
                stopPreview();
                sdFormatController.setVisibility(View.GONE);
                rightController.abnormalStopRecord();
                rightController.setOnclickEnable(false, true);
                rightController.disconnect();
                topController.refreshUI(null);
                topController.refreshGpsUI(null);
                rockController.setVisibility(View.GONE);
                warnController.setVisibility(View.GONE);
                intelligentModelController.disConnect();
                frameLayout.setVisibility(View.GONE);
                emergencyStopView.setVisibility(View.GONE);
                bottomController.setDisconnectValue();
                Setting5Controller setting5Controller = settingController.getSetting5value();
                if (null != setting5Controller) {
                    setting5Controller.disConnected();
                }
                CalibrationController.getInstance().onDestroy();
                takeoffTipsController.resetEmergencyStop();
                takeoffTipsController.dismissPermissionDialog();
                // The left bar is restored only when the cancel-action panel had replaced it.
                if (actionCancelController.getVisibility() == View.VISIBLE) {
                    actionCancelController.setVisibility(View.GONE);
                    leftController.setVisibility(View.VISIBLE);
                }

                mapVideoController.mapBtnShow(false);
                modeController.reset();
                leftErrorTipsView.onDestroy();
                muteCardToastOnReturn = true;
                FlightGpsCommand.isFlying = false;
                mapVideoController.setBackground(false);
                leftController.remoteConnectedBtnDisable(false);
                rightController.stopCheckTFSpace();
                break;

            case 100:
                ScreenShotUtil.getInstance().flashScreen(splashView);
                break;

            case 112:
                // Opens settings only when camera settings are closed, so the two panels never
                // show together. The first page is filled from the no-GPS receive data or from the
                // GPS settings bean, depending on flight type.
                if (cameraSetController.getVisibility() != View.VISIBLE) {
                    takeoffTipsController.transOutLeft();
                    settingController.setVisibility(View.VISIBLE);
                    topController.setVisibility(View.INVISIBLE);
                    leftController.setVisibility(View.INVISIBLE);
                    if (SPHelper.getInstance().getNoGpsFlightType()) {
                        settingController.setSetting1Value(LG_DATA.recvData);
                    } else {
                        settingController.setSetting1Value(FlightMaster.getInstance().getSetBean());
                    }
                    settingController.updateSetting();
                    // When the grid overlay is visible, the settings view is brought to the front
                    // so it sits above the grid.
                    if (stubGridLine.getVisibility() == View.VISIBLE) {
                        settingController.getBaseView().bringToFront();
                    }
                }
                break;
            case 113:
                // Closes settings by restoring the top and left bars, and the right bar only in
                // video mode, then sends the setting data to the aircraft.
                topController.setVisibility(View.VISIBLE);
                leftController.setVisibility(View.VISIBLE);
                if (mapVideoController.isVideoMode()) {
                    rightController.setVisibility(View.VISIBLE);
                }
                FlightMaster.cmd().sendSettingData();
                break;

            case 116:
                leftController.setVisibility(View.VISIBLE);
                topController.setVisibility(View.VISIBLE);
                rightController.setVisibility(View.VISIBLE);
                topController.showGesture(true);
                break;
            case 117:
                topController.showGesture(false);
                break;

            case 103:
                // Camera settings open only while the main settings panel is hidden. The right bar
                // stays visible beside them.
                if (settingController.getVisibility() != View.VISIBLE) {
                    cameraSetController.setVisibility(View.VISIBLE);
                    topController.setVisibility(View.INVISIBLE);
                    leftController.setVisibility(View.INVISIBLE);
                    rightController.setVisibility(View.VISIBLE);
                    cameraSetController.getBaseView().bringToFront();
                }
                break;

            case 104:
                openAlbum();
                break;

            case 102:
                topController.setVisibility(View.VISIBLE);
                leftController.setVisibility(View.VISIBLE);
                rightController.setVisibility(View.VISIBLE);
                break;

            case 126:
                settingController.setSetting1Value((LGGetSettingBean) msg.obj);
                break;

            case 127:
                // The packet is kept in planeBean so the GPS case can pair it with later position
                // data, then processed by setPlaneInfo.
                planeBean = (LGPlaneBean) msg.obj;
                setPlaneInfo(planeBean);
                break;

            case 128:
                LGPlaneGpsBean gpsBean = (LGPlaneGpsBean) msg.obj;
                bottomController.setUpdateData(gpsBean, planeBean);
                float planeLng = gpsBean.getAirplaneLon();
                float planeLat = gpsBean.getAirplaneLat();
                // A zero longitude or latitude skips the map marker and the saved position. The
                // home point is set from every packet whatever its values.
                if (planeLng != 0 && planeLat != 0) {
                    mapVideoController.setUavLatLng(planeLat, planeLng, FlightGpsCommand.angle);
                    SPHelper.getInstance().setLongitude(planeLng);
                    SPHelper.getInstance().setLatitude(planeLat);

                }
                mapVideoController.setHomePointPos(gpsBean.getHomeLat(), gpsBean.getHomeLon());

                // Altitude and speed are truncated toward zero by the int casts. For example, 12.7
                // becomes 12 and -0.4 becomes 0.
                FlightGpsCommand.verticalHeight = (int) gpsBean.getAltitude();
                FlightGpsCommand.heightSpeed = (int) gpsBean.getSpeed();

                break;

            case 123:
                // Both format results stop the format sending and hide the progress view. This one
                // reports failure, and the success case below also refreshes the card space.
                SendTfFormatUtil.getInstance().startSend(false);
                sdFormatController.setVisibility(View.GONE);
                ToastUtil.showImageTop(this, getString(R.string.toast_format_fuilure),  R.mipmap.icon_calibration_fail);
                break;

            case 122:
                TFCardUtils.getSpace();
                SendTfFormatUtil.getInstance().startSend(false);
                sdFormatController.setVisibility(View.GONE);
                ToastUtil.showImageLeft(this, getString(R.string.toast_prompt), getString(R.string.toast_sd_format), R.mipmap.icon_toast_prompt_sd);
                break;

            case 136:
                // The format prompt is skipped while a sync dialog is up, while this prompt is
                // already showing, or while a format is in progress. Confirming sends event 153.
                if (BaseSyncDialog.isShow) {
                    return;
                }
                if (formatSdDialog != null && formatSdDialog.isShowing()) {
                    return;
                }
                if (sdFormatController.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (null == formatSdDialog) {
                    formatSdDialog = new GeneralDialog(this, getString(R.string.title_pls_format), getString(R.string.sd_format), null, new GeneralDialog.DialogListener() {
                        @Override
                        public void confirm() {
                            EventDispatcher.get().sendEvent(153);
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
                formatSdDialog.show();

                break;

            case 153:
                // Starts the format: camera settings close, the top and left bars return and the
                // progress view appears.
                SendTfFormatUtil.getInstance().startSend(true);
                cameraSetController.setVisibility(View.GONE);
                topController.setVisibility(View.VISIBLE);
                leftController.setVisibility(View.VISIBLE);
                sdFormatController.setVisibility(View.VISIBLE);
                break;

            case 118:
                if (null != intelligentModelController) {
                    intelligentModelController.setVisibility(View.VISIBLE);
                }
                break;
            case 144:
                // Shows the map button and hides the intelligent-mode panel, the reverse of event
                // 118.
                mapVideoController.mapBtnShow(true);
                intelligentModelController.setVisibility(View.GONE);
                break;


            case 150:
                ToastUtil.toast(this,getString(R.string.dialog_low_battery));
                break;

            case 133:
                if (sdFormatController.getVisibility() == View.VISIBLE) {
                    sdFormatController.setVisibility(View.GONE);
                }
                rightController.stopCheckTFSpace();
                // At 720 resolution the method returns here, so neither the toast nor
                // abnormalStopRecord runs.
                if (FlightMaster.flightResolve.equals(FlightResolve.RESOLVE_720))
                    return;
                // The two mute flags silence exactly one card toast after onResume or a disconnect
                // (muteCardToastOnReturn) or after opening an album (muteCardToastAfterAlbum). The
                // first card event after any of these clears both flags and shows nothing. Later
                // events toast normally.
                if (!muteCardToastOnReturn && !muteCardToastAfterAlbum) {
                    ToastUtil.showImageLeft(this, getString(R.string.toast_prompt), getString(R.string.sd_pullout), R.mipmap.icon_toast_prompt_sd);
                } else {
                    muteCardToastOnReturn = false;
                    muteCardToastAfterAlbum = false;
                }
                rightController.abnormalStopRecord();
                break;

            case 134:
                // Card space is refreshed before the resolution check, so it updates even at 720.
                // The toast follows the same one-shot mute rule as card removal.
                TFCardUtils.getSpace();
                if (FlightMaster.flightResolve.equals(FlightResolve.RESOLVE_720))
                    return;
                if (!muteCardToastOnReturn && !muteCardToastAfterAlbum) {
                    ToastUtil.showImageLeft(this, getString(R.string.toast_prompt), getString(R.string.sd_insertion), R.mipmap.icon_toast_prompt_sd);
                } else {
                    muteCardToastOnReturn = false;
                    muteCardToastAfterAlbum = false;
                }
                break;

            case 148:
                // A free-space value of 0 skips the check entirely. For example, 150 with a card
                // present shows the full-card toast and stops recording, while 300 does nothing.
                if (CameraSet.sdfreespace != 0) {
                    if (CameraSet.sdfreespace <= 200 && !CameraSet.isNoSdCard) {
                        ToastUtil.toast(this, getString(com.potterhsu.rtsplibrary.R.string.sd_full));
                        rightController.abnormalStopRecord();
                    }
                }
                break;

            case 142:
                rockController.setVisibility(View.VISIBLE);
                break;
            case 141:
                rockController.setVisibility(View.GONE);
                break;

            case 132:
                setViewVideoParam();
                break;

            case 139:
                gpsConnectTipsController.showGpsTip(getString(R.string.toast_gps_tips));
                break;

            case 138:
                mapVideoController.setMapContainerVisibility(!SPHelper.getInstance().getNoGpsFlightType());
                bottomController.setVisibility(SPHelper.getInstance().getNoGpsFlightType() ? View.GONE : View.VISIBLE);
                break;

            case 135:
            case 154:
                SendTfFormatUtil.getInstance().startSend(false);
                break;

            case 143:
                // The rocker is shown only when remote mode and video mode are both on. Returning
                // to video re-sizes the frame and restores the remembered grid, while map mode
                // always hides the grid.
                rockController.setVisibility(FlightConfig.isRemoteMode && mapVideoController.isVideoMode() ? View.VISIBLE : View.GONE);
                if (mapVideoController.isVideoMode()) {
                    setViewVideoParam();
                    stubGridLine.setVisibility(gridLineVisible ? View.VISIBLE : View.GONE);
                } else {
                    stubGridLine.setVisibility(View.GONE);
                }
                break;

            case 147:
                captureView.capture(rightController);
            break;

            case 152:
                new SNManager().onSNReceived();
                break;

            case 146:
                rightController.setOnclickEnable(true, true);
                break;
            case 151:
                rightController.setOnclickEnable(false, true);
                break;
        }
    }


    /**
     * The second check overrides the first. With settings hidden but camera settings open, the
     * left bar ends up invisible, and with settings open it is left as it was.
     */
    private void showLeftController() {
        actionCancelController.setVisibility(View.GONE);
        if (null != settingController && settingController.getVisibility() != View.VISIBLE) {
            leftController.setVisibility(View.VISIBLE);
        }
        if (null != cameraSetController && cameraSetController.getVisibility() == View.VISIBLE) {
            leftController.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Stores the choice for event 143 and keeps the camera settings panel above the grid after the
     * change.
     */
    public void setGridLineShow(boolean show) {
        gridLineVisible = show;
        stubGridLine.setVisibility(show ? View.VISIBLE : View.GONE);
        cameraSetController.getBaseView().bringToFront();
    }


    private void setPlaneInfo(LGPlaneBean planeInfo) {
        // A null packet is ignored. The first non-null one after a connect sends initSettingData
        // once.
        if (planeInfo != null) {
            if (!isSendSetData) {
                isSendSetData = true;
                FlightMaster.cmd().initSettingData();
            }
            // The yaw stored here is the heading that event 128 passes to the map marker.
            FlightGpsCommand.angle = planeInfo.AttitudeYaw;
            // RFok equal to 1 sets remote-control mode, and a non-zero LowBat turns on low-power
            // mode. An Armed value of 2 both shows the emergency-stop view and is passed as
            // setUpDown's flag.
            modeController.setRemoteControl(planeInfo.RFok == 1);
            DDLog.e("收到remoter 2数据：" + planeInfo.toString());
            rightController.isLowPowerMode(planeInfo.LowBat != 0);
            rightController.revGpsData(planeInfo);
            emergencyStopView.setVisibility(planeInfo.Armed == 2 ? View.VISIBLE : View.GONE);
            intelligentModelController.setLG_GpsData(planeInfo);
            topController.refreshGpsUI(planeInfo);
            leftController.setUpDown(planeInfo.Armed == 2);
            FlightGpsCommand.currentMode = planeInfo.FlyMode;
            // Only FlyMode 4 counts as point-flight status. The same value drives isPointFlying
            // below.
            FlightGpsCommand.isPointFlightStatus = planeInfo.FlyMode == FlightGpsCommand.POINT_FLIGHT;

            // In follow-me, circle, point-flight and go-home modes, the cancel-action panel
            // replaces the left bar. Any other mode restores the left bar through
            // showLeftController.
            if (planeInfo.FlyMode == FlightGpsCommand.FOLLOW_ME || planeInfo.FlyMode == FlightGpsCommand.CIRCLE_FLIGHT
                    || planeInfo.FlyMode == FlightGpsCommand.POINT_FLIGHT || planeInfo.FlyMode == FlightGpsCommand.GO_HOME) {
                leftController.setVisibility(View.GONE);
                actionCancelController.setVisibility(View.VISIBLE);
            } else {
                showLeftController();
            }
            // cancelAction receives the flight mode on every packet, not only when the mode
            // changes.
            actionCancelController.cancelAction(planeInfo.FlyMode);
            if (!leftErrorTipsView.isStart()) {
                leftErrorTipsView.start();
            }
            // The emergency-stop tip is requested on every packet while faststop stays 1.
            if (planeInfo.faststop == 1) {
                takeoffTipsController.showEmergencyStopTip(this);
            }
            leftErrorTipsView.errorShow(planeInfo);
            warnController.errorShow(planeInfo);
            // Only the change into or out of point flight does anything. For example, a start at
            // 1000 ms and a change of mode at 61000 ms store 60000 as flightFlyTime. The stored
            // time is left as it was if no start was recorded or the clock went backwards.
            if (planeInfo.FlyMode == FlightGpsCommand.POINT_FLIGHT) {
                if (!isPointFlying) {
                    isPointFlying = true;
                    mapVideoController.setGoBtnCancelVisible(true);
                    startTime = System.currentTimeMillis();
                }
            } else {
                if (isPointFlying) {
                    isPointFlying = false;
                    FlightConfig.isPointFlyFinished = true;
                    mapVideoController.setGoBtnCancelVisible(false);
                    long endTime = System.currentTimeMillis();
                    if (startTime != 0 && endTime > startTime) {
                        FlightConfig.flightFlyTime = endTime - startTime;
                    }
                    // Leaving point flight while the go-home status is non-zero, or by switching
                    // to go-home mode, marks the flight as interrupted.
                    if (planeInfo.GoHomeStatu != 0 || planeInfo.FlyMode == FlightGpsCommand.GO_HOME) {
                        FlightConfig.isInterruptFly = true;
                    }
                }

            }

            // GPS calibration starts only in landscape and while the activity is marked running.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && PhoneConfig.isKernelActivityRunning) {
                CalibrationController.getInstance().startGPSCalibration(this, planeInfo);
            }
            boolean isSettingHidden = settingController.getVisibility() != View.VISIBLE;
            takeoffTipsController.tipsSwitchSpeedModel(planeInfo, isSettingHidden);
            testController.setSpeed(planeInfo.fast_mode);
            // FlightConfig.gpsLng and gpsLat are sent to the aircraft with every plane packet.
            FlightMaster.cmd().setFollowGps(FlightConfig.gpsLng, FlightConfig.gpsLat);
        }
    }


    /**
     * Does nothing while no device is connected. Without an SD card it asks for storage permission
     * and opens the local gallery, otherwise it opens the remote media screen. Both go through
     * makeActivityOnlyOne and set muteCardToastAfterAlbum, so the next card event after the album
     * is silent.
     */
    private void openAlbum() {
        if (!BaseApplication.isDeviceConnected()) {
            return;
        }

        if (CameraSet.isNoSdCard) {
            PermissionUtil.requestStoragePermissionWithDialog(this, new SimpleResultListener<Boolean>() {
                @Override
                public void onResult(Boolean aBoolean) {
                    if (aBoolean) {
                        ActivityKeeper.getInstance().makeActivityOnlyOne(LocalGalleryActivity.class, new SimpleResultListener<Boolean>() {
                            @Override
                            public void onResult(Boolean aBoolean) {
                                DDLog.e("加载本地图库 aBoolean -> " + aBoolean);
                                Intent intent = new Intent(KernelActivity.this, LocalGalleryActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.trans_in_bottom_gallery, 0);
                                muteCardToastAfterAlbum = true;
                            }
                        });
                    }
                }
            });
        } else {
            DDLog.e("RemoteMediaActivity-》》》加载远程图库 ");
            ActivityKeeper.getInstance().makeActivityOnlyOne(RemoteMediaActivity.class, new SimpleResultListener<Boolean>() {
                @Override
                public void onResult(Boolean aBoolean) {
                    DDLog.e("RemoteMediaActivity-》》》-------------打开图库 i---------" + aBoolean);
                    Intent intent = new Intent(KernelActivity.this, RemoteMediaActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_in_bottom_gallery, 0);
                    muteCardToastAfterAlbum = true;
                }
            });
        }
    }


}
