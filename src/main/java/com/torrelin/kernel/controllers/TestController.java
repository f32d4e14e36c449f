/*
 * Diagnostic screen that writes link, version, speed, location and flight-controller readouts,
 * plus running hex logs of sent and received bytes, into text views. initView binds every view
 * field, and both setData overloads, setSpeed and onEvent write into those fields, so they depend
 * on it having run first. Values come either from the passed object or from static fields on
 * FlightMaster, FlightConfig and BaseApplication. onEvent picks which readout to update from the
 * message's what code.
 */
package com.torrelin.kernel.controllers;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGVersionInfoBean;
import com.torrelin.baselib.netty.ParseUtil;
import com.torrelin.kernel.R;
import com.logan.flight.FlightConfig;
import com.valdelix.baselibrary.base.BaseApplication;

public class TestController extends BaseController {
    private TextView tvWifiSignal;
    private TextView tvWifiInfo;
    private TextView tvVersionInfo;
    private TextView tvSpeed;
    private TextView tvWifiStatus;
    private TextView tvLocationInfo;
    private TextView tvFlightInfo;
    private TextView tvSend;
    private TextView tvRev;

    public TestController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        tvWifiSignal = view.findViewById(R.id.tv_wifi_signal);
        tvFlightInfo = view.findViewById(R.id.tv_flight_info);
        tvSend = view.findViewById(R.id.tv_send_data);
        tvRev = view.findViewById(R.id.tv_rev_data);
        
        tvVersionInfo = view.findViewById(R.id.tv_version_info);
        tvSpeed = view.findViewById(R.id.tv_speed_value);

        tvWifiInfo = view.findViewById(R.id.tv_wifi_info);
        tvLocationInfo = view.findViewById(R.id.tv_location_info);
        tvWifiStatus = view.findViewById(R.id.tv_wifi_connect_status);
    }

    /**
     * Speed comes from the received frame, but the WiFi length and data are read from
     * FlightMaster's static fields rather than from the argument.
     */
    public void setData(LG_RECV device) {
        tvWifiInfo.setText("wifi信息长度：" + FlightMaster.wifiInfoLen + "\nwifi数据：" + FlightMaster.wifiInfoData + " ");
        tvSpeed.setText("速度：" + device.speed + " ");
    }

    /**
     * Besides the version text from bean.toString(), this also refreshes the WiFi readout and
     * shows longitude and latitude from FlightConfig's static GPS fields.
     */
    public void setData(LGVersionInfoBean bean) {
        tvVersionInfo.setText("版本信息：" + bean.toString() + " ");
        tvWifiInfo.setText("wifi信息长度：" + FlightMaster.wifiInfoLen + "\nwifi信息原始数据：" + FlightMaster.wifiInfoData + " ");
        tvLocationInfo.setText("经度：" + FlightConfig.gpsLng + ",  纬度：" + FlightConfig.gpsLat);
    }

    public void setSpeed(int speed) {
        tvSpeed.setText("速度：" + speed + " ");
    }

    @Override
    public void onEvent(Message event) {
        super.onEvent(event);
        // Each branch is chosen by event.what, and codes not matched here get only what
        // super.onEvent does.
        if (event.what == 97) {
            int wifiSignal = BaseApplication.wifiDeviceSignal;
            tvWifiSignal.setText("WiFi信号强度:" + wifiSignal);
        } else if (event.what == 99) {
            tvWifiSignal.setText("WiFi信号强度:" + getActivity().getResources().getString(R.string.test_data));
            tvFlightInfo.setText("飞控信息:" + getActivity().getResources().getString(R.string.test_data));
            tvWifiStatus.setText("wifi是否连上：" + false);
            tvWifiInfo.setText("wifi信息长度：N/A" + "\nwifi数据：N/A");
        } else if (event.what == 121) {
            // event.obj must hold an LG_RECV for this code or the cast throws; the text update is
            // posted to the UI thread and skipped once the activity is finishing.
            LG_RECV recv = (LG_RECV) event.obj;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getActivity().isFinishing()) {
                        tvFlightInfo.setText("飞控信息:" + recv.toString() + "\n 是否连接:" + BaseApplication.isDeviceConnected());
                    }
                }
            });


        }  else if (event.what == 130) {
            byte[] sendByte = (byte[]) event.obj;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getActivity().isFinishing()) {
                        // Each packet is appended as hex followed by a comma, and once the text
                        // passes 200 characters it is replaced by the bare label, so the view only
                        // ever holds the bytes seen since the last reset.
                        tvSend.append(ParseUtil.byteToHexString(sendByte)+",");
                        if( tvSend.getText().toString().length()>200){
                            tvSend.setText("发送信息:");
                        }
                    }
                }
            });


        } else if (event.what == 131) {
            byte[] revByte = (byte[]) event.obj;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!getActivity().isFinishing()) {
                        // Same bounded log as the send view, fed with received bytes that
                        // event.obj must carry as a byte array.
                        tvRev.append(ParseUtil.byteToHexString(revByte)+",");
                        if( tvRev.getText().toString().length()>200){
                            tvRev.setText("接收信息:");
                        }
                    }
                }
            });


        }  else if (event.what == 98) {
            tvWifiStatus.setText("wifi是否连上：" + true);
        } else if (event.what == 138) {
            tvWifiInfo.setText("wifi信息长度：" + FlightMaster.wifiInfoLen + "\nwifi数据：" + FlightMaster.wifiInfoData + " ");
        }
    }
}
