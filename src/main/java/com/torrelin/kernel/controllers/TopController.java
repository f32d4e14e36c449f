/*
 * Top status bar of the flight screen, showing connection and flight state, battery level, speed
 * mode, head mode, lock state, GPS satellite count and WiFi signal level. Callers push state
 * through refreshUI for LG_RECV frames or refreshGpsUI for LGPlaneBean data. A null argument to
 * either switches everything to the disconnected look; otherwise the matching setDeviceStatus
 * overload sets image levels, icons and visibility. The status field holds the state text while an
 * overload builds it, and initView must run first because it captures the Context used for every
 * string and resource lookup.
 */
package com.torrelin.kernel.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightGpsCommand;
import com.talnoria.FlightMaster;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.baselib.enums.FlightResolve;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.baselib.utils.SPHelper;
import com.torrelin.kernel.R;
import com.torrelin.kernel.utils.AnimationUtil;

public class TopController extends BaseController implements View.OnClickListener {
    private ImageView ivLogo;
    private ImageView ivRemainBattery;
    private ImageView ivDeviceBg;
    private TextView tvDeviceStatus;
    private TextView tvUavStatus;
    private TextView tvGps;
    private ImageView ivLockUp;
    private ImageView ivSpeedMode;
    private ImageView ivHeadMode;
    private TextView tvLowPower;
    private String status;
    /**
     * Taken from the root view in initView and stays null until then, so no refresh method may run
     * before it.
     */
    private Context context;
    private ImageView ivWifi;
    private ImageView ivGesture;
    private ImageView ivHotSpot;
    private WifiInfo connectionInfo;
    private WifiManager wifiManager;
    private ImageView ivPointFlight;
    private ImageView ivFollowMe;

    public TopController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        context = view.getContext();
        ivLogo = view.findViewById(R.id.iv_logo);
        ivRemainBattery = view.findViewById(R.id.iv_battery_percentage);
        ivDeviceBg = view.findViewById(R.id.iv_device_bg);
        tvDeviceStatus = view.findViewById(R.id.tv_device_status);
        tvUavStatus = view.findViewById(R.id.tv_uav_status);
        tvGps = view.findViewById(R.id.tv_gps);
        ivWifi = view.findViewById(R.id.iv_signal_hd);
        ivHotSpot = view.findViewById(R.id.iv_Hot_spot);
        ivPointFlight = view.findViewById(R.id.iv_point_flight);
        ivFollowMe = view.findViewById(R.id.iv_follow_me);
        ivLockUp = view.findViewById(R.id.iv_lock_up);
        ivSpeedMode = view.findViewById(R.id.iv_speed_mode);
        ivHeadMode = view.findViewById(R.id.iv_head_mode);
        tvLowPower = view.findViewById(R.id.tv_low_power);

        ivGesture = view.findViewById(R.id.iv_gesture);
        view.findViewById(R.id.iv_system_set).setOnClickListener(this);
        view.findViewById(R.id.iv_logo).setOnClickListener(this);
        // The battery icon starts visible only when SPHelper's getAppFirstEnterMain flag is true;
        // guideComplete re-evaluates it later, and any status refresh overwrites it.
        ivRemainBattery.setVisibility(SPHelper.getInstance().getAppFirstEnterMain() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The settings icon only raises event 112 through EventDispatcher for another listener to
        // act on, while the logo finishes the hosting activity.
        if (v.getId() == R.id.iv_system_set) {
            EventDispatcher.get().sendEvent(112);
        } else if (v.getId() == R.id.iv_logo) {
            getContext().finish();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility is applied by the base class first, then the base view gets transInTop when
        // shown and transOutTop for any other value, INVISIBLE included.
        if (visibility == View.VISIBLE) {
            AnimationUtil.transInTop(getBaseView());
        } else {
            AnimationUtil.transOutTop(getBaseView());
        }
    }

    public void refreshUI(LG_RECV device) {
        // A null frame means there is no data to read, so the bar falls back to the disconnected
        // look instead.
        if (device != null) {
            setDeviceStatus(device);
        } else {
            setDisconnectStatus();
        }
    }

    public void refreshGpsUI(LGPlaneBean planeBean) {
        if (planeBean != null) {
            setDeviceStatus(planeBean);
        } else {
            setDisconnectStatus();
        }
    }

    /**
     * Resets every indicator: WiFi level 0, the not-connected background, test_data placeholders
     * for the UAV and GPS text, and all mode, lock, gesture and battery icons hidden. It also
     * restores the plain GPS icon and white text that a weak-signal state may have changed.
     */
    private void setDisconnectStatus() {
        ivWifi.setImageLevel(0);
        ivDeviceBg.setImageResource(R.mipmap.icon_device_not_connect);
        tvDeviceStatus.setText(context.getString(R.string.plane_disconnecting));
        tvUavStatus.setText(context.getString(R.string.test_data));
        tvLowPower.setVisibility(View.GONE);
        ivSpeedMode.setVisibility(View.GONE);
        ivHeadMode.setVisibility(View.GONE);
        ivLockUp.setVisibility(View.GONE);
        ivGesture.setVisibility(View.GONE);
        ivRemainBattery.setVisibility(View.GONE);
        tvGps.setText(context.getString(R.string.test_data));
        Drawable gpsIcon = context.getResources().getDrawable(R.mipmap.icon_gps);
        tvGps.setCompoundDrawablesWithIntrinsicBounds(gpsIcon, null, null, null);
        tvGps.setTextColor(context.getResources().getColor(R.color.colorWhite));
    }

    /**
     * Holds the last level computed by setWifiLevel, which reassigns it on every call.
     */
    private int level = 0;

    public void setWifiLevel(int signal) {
        // Thresholds depend on FlightMaster.flightResolve: RESOLVE_720 steps by 21 from 43, and
        // any other value steps by 10 from 25. For signal 90, RESOLVE_720 gives level 3 (90 ≥ 85)
        // while other resolutions give 4 (90 ≥ 55); any signal below the lowest threshold,
        // negatives included, gives 0.
        if (FlightMaster.flightResolve == FlightResolve.RESOLVE_720) {
            if (signal >= 106) {
                level = 4;
            } else if (signal >= 85) {
                level = 3;
            } else if (signal >= 64) {
                level = 2;
            } else if (signal >= 43) {
                level = 1;
            } else {
                level = 0;
            }
        } else {
            if (signal >= 55) {
                level = 4;
            } else if (signal >= 45) {
                level = 3;
            } else if (signal >= 35) {
                level = 2;
            } else if (signal >= 25) {
                level = 1;
            } else {
                level = 0;
            }
        }
        ivWifi.setImageLevel(level);
    }

    public void setTestLevel(int testLevel) {
        // Passes the value straight to the image, bypassing the threshold mapping and leaving the
        // level field unchanged.
        ivWifi.setImageLevel(testLevel);
    }

    public void guideComplete() {
        // Shown only while FlightMaster.isFlightCtrlConnected reads true, replacing the
        // first-entry rule applied in initView.
        ivRemainBattery.setVisibility(FlightMaster.isFlightCtrlConnected.get() ? View.VISIBLE : View.GONE);
    }

    public void setDeviceStatus(LG_RECV device) {
        ivDeviceBg.setImageResource(R.mipmap.icon_device_connect);
        status = context.getString(R.string.plane_connecting);
        // Flying replaces the connected background and text; low power below keeps that text but
        // forces the red background.
        if (device.isFlying) {
            ivDeviceBg.setImageResource(R.mipmap.icon_device_green);
            status = context.getString(R.string.plane_flighting);
        }

        if (device.isLowPower) {
            tvDeviceStatus.setText(status);
            ivDeviceBg.setImageResource(R.mipmap.icon_device_red);
            tvLowPower.setVisibility(View.VISIBLE);
            ivRemainBattery.setImageLevel(1);
        } else {
            tvDeviceStatus.setText(status);
            tvLowPower.setVisibility(View.GONE);
            // Voltage is scaled by ten and truncated to an int before banding: 8.0 gives 80 and
            // level 4, and 5.5 gives 55 and level 3.
            int voltage = (int) (device.Voltage * 10.0);
            if (voltage >= 75) {
                ivRemainBattery.setImageLevel(4);
            } else if (voltage >= 50) {
                ivRemainBattery.setImageLevel(3);
            } else if (voltage >= 20) {
                ivRemainBattery.setImageLevel(2);
            } else {
                ivRemainBattery.setImageLevel(1);
            }
        }
        ivRemainBattery.setVisibility(View.VISIBLE);

        // Speed values 1 and 2 pick the slow and drive icons, and every other value, 0 included,
        // shows sport.
        if (device.speed == 1) {
            ivSpeedMode.setImageResource(R.mipmap.icon_top_slow);
        } else if (device.speed == 2) {
            ivSpeedMode.setImageResource(R.mipmap.icon_top_drive);
        } else {
            ivSpeedMode.setImageResource(R.mipmap.icon_top_sport);
        }

        ivSpeedMode.setVisibility(View.VISIBLE);
        ivHeadMode.setImageResource(device.isNoHead ? R.mipmap.icon_top_headless_mode : R.mipmap.icon_top_head_mode);
        ivHeadMode.setVisibility(View.VISIBLE);

        // The lock icon stays visible until isUnLock becomes true.
        ivLockUp.setVisibility(device.isUnLock ? View.GONE : View.VISIBLE);
    }

    private void setDeviceStatus(LGPlaneBean planeBean) {
        ivDeviceBg.setImageResource(R.mipmap.icon_device_connect);
        status = context.getString(R.string.plane_connecting);
        // Later checks override earlier ones. Armed 2 sets flying, refined by FOLLOW_ME,
        // CIRCLE_FLIGHT or POINT_FLIGHT; Takeoff 1 replaces that with taking off; GO_HOME, or else
        // AutoLand 1, replaces it again; LandFinish 1 resets to plain connected. With Armed 2,
        // Takeoff 1 and AutoLand 1 together, the text ends as landing on the violet background.
        if (planeBean.Armed == 2) {
            ivDeviceBg.setImageResource(R.mipmap.icon_device_green);
            status = context.getString(R.string.plane_flighting);
            if (planeBean.FlyMode == FlightGpsCommand.FOLLOW_ME) {
                status = context.getString(R.string.plane_follow_up);
            } else if (planeBean.FlyMode == FlightGpsCommand.CIRCLE_FLIGHT) {
                status = context.getString(R.string.plane_hot_circle);
            } else if (planeBean.FlyMode == FlightGpsCommand.POINT_FLIGHT) {
                status = context.getString(R.string.plane_waypoint_flight);
            }
        }
        if (planeBean.Takeoff == 1) {
            ivDeviceBg.setImageResource(R.mipmap.icon_device_green);
            status = context.getString(R.string.plane_take_off);
        }
        if (planeBean.FlyMode == FlightGpsCommand.GO_HOME) {
            ivDeviceBg.setImageResource(R.mipmap.icon_device_yellow);
            status = context.getString(R.string.plane_returning);
        } else if (planeBean.AutoLand == 1) {
            ivDeviceBg.setImageResource(R.mipmap.icon_device_violet);
            status = context.getString(R.string.plane_landing);
        }
        if (planeBean.LandFinish == 1) {
            ivDeviceBg.setImageResource(R.mipmap.icon_device_connect);
            status = context.getString(R.string.plane_connecting);
        }

        // Any nonzero LowBat forces the red background and the lowest battery level while keeping
        // the status text. Otherwise BatVal is banded as it stands, without the scaling used for
        // LG_RECV voltage.
        if (planeBean.LowBat != 0) {
            tvDeviceStatus.setText(status);
            ivDeviceBg.setImageResource(R.mipmap.icon_device_red);
            tvLowPower.setVisibility(View.VISIBLE);
            ivRemainBattery.setImageLevel(1);
        } else {
            tvDeviceStatus.setText(status);
            tvLowPower.setVisibility(View.GONE);
            if (planeBean.BatVal >= 75) {
                ivRemainBattery.setImageLevel(4);
            } else if (planeBean.BatVal >= 50) {
                ivRemainBattery.setImageLevel(3);
            } else if (planeBean.BatVal >= 20) {
                ivRemainBattery.setImageLevel(2);
            } else {
                ivRemainBattery.setImageLevel(1);
            }
        }
        ivRemainBattery.setVisibility(View.VISIBLE);
        if (planeBean.fast_mode == 1) {
            ivSpeedMode.setImageResource(R.mipmap.icon_top_slow);
        } else if (planeBean.fast_mode == 2) {
            ivSpeedMode.setImageResource(R.mipmap.icon_top_drive);
        } else {
            ivSpeedMode.setImageResource(R.mipmap.icon_top_sport);
        }

        ivSpeedMode.setVisibility(View.VISIBLE);

        // Only Armed 0 shows the lock icon, so Armed 1 hides it even though it does not count as
        // flying above.
        ivLockUp.setVisibility(planeBean.Armed == 0 ? View.VISIBLE : View.GONE);

        // modeGps 1 shows the plane_gps label, and every other value shows plane_atti.
        tvUavStatus.setText(planeBean.modeGps == 1 ? context.getString(R.string.plane_gps) : context.getString(R.string.plane_atti));
        tvUavStatus.setVisibility(View.VISIBLE);

        // GPS is drawn as weak, with colorRemainedBattery text and the weak icon, when fewer than
        // 6 satellites are counted or GpsFine is 0.
        if (planeBean.GpsNum < 6 || planeBean.GpsFine == 0) {
            tvGps.setTextColor(context.getResources().getColor(R.color.colorRemainedBattery));
            Drawable gpsIcon = context.getResources().getDrawable(R.mipmap.icon_gps_weak_bg);
            tvGps.setCompoundDrawablesWithIntrinsicBounds(gpsIcon, null, null, null);
        } else {
            tvGps.setTextColor(context.getResources().getColor(R.color.colorWhite));
            Drawable gpsIcon = context.getResources().getDrawable(R.mipmap.icon_gps);
            tvGps.setCompoundDrawablesWithIntrinsicBounds(gpsIcon, null, null, null);
        }
        tvGps.setVisibility(View.VISIBLE);
        // Without a fine fix, a count above 6 is replaced by 5: GpsNum 9 with GpsFine 0 shows "5",
        // while GpsNum 6 with GpsFine 0 still shows "6".
        tvGps.setText((planeBean.GpsNum > 6 && planeBean.GpsFine == 0) ? String.format("%d", 5) : String.format("%d", planeBean.GpsNum));
        ivHeadMode.setImageResource(planeBean.modeCF == 1 ? R.mipmap.icon_top_headless_mode : R.mipmap.icon_top_head_mode);
        ivHeadMode.setVisibility(View.VISIBLE);
    }

    public void showGesture(boolean isShow) {
        ivGesture.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

}
