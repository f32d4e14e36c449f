package com.torrelin.kernel.controllers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;

/**
 * Intelligent-flight panel: follow me, orbit and waypoints on the GPS layout; gesture photo, flip
 * and lights on the no-GPS layout. Opened by event 118, closed through 144.
 */
public class IntelligentModelController extends BaseController implements View.OnClickListener {
    private static final int[] BUTTON_IDS = {R.id.btn_follow_me, R.id.btn_orbit, R.id.btn_waypoint,
            R.id.btn_gesture_capture, R.id.btn_flip, R.id.btn_light, R.id.btn_intelligent_close};
    private TakeoffTipsController takeoffTipsController;
    private View btnFlip;
    private boolean gpsReady;

    public IntelligentModelController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        for (int id : BUTTON_IDS) {
            View button = view.findViewById(id);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        btnFlip = view.findViewById(R.id.btn_flip);
    }

    public void setTipController(TakeoffTipsController takeoffTipsController, GpsConnectTipsController gpsConnectTipsController) {
        this.takeoffTipsController = takeoffTipsController;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // The panel takes the tips' place, and the map switch is hidden until 144 brings it back.
            takeoffTipsController.transOutLeft();
            MapVideoController map = EventDispatcher.get().getController(MapVideoController.class);
            if (map != null) {
                map.mapBtnShow(false);
            }
        }
    }

    public void setStatus(LG_RECV data) {
        // A flip needs the aircraft in the air.
        if (btnFlip != null) {
            btnFlip.setEnabled(data.isFlying);
        }
    }

    public void setLG_GpsData(LGPlaneBean bean) {
        gpsReady = bean.GpsFine != 0 && bean.GpsNum >= 6;
    }

    public void disConnect() {
        gpsReady = false;
        if (btnFlip != null) {
            btnFlip.setEnabled(false);
        }
        super.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_gesture_capture) {
            FlightMaster.cmd().setDetectCapture();
        } else if (id == R.id.btn_flip) {
            FlightMaster.cmd().setRotate();
        } else if (id == R.id.btn_light) {
            FlightMaster.cmd().setLightCtrl();
        } else if (id == R.id.btn_intelligent_close) {
            EventDispatcher.get().sendEvent(144);
        } else if (!gpsReady) {
            EventDispatcher.get().sendEvent(139);
        } else {
            if (id == R.id.btn_follow_me) {
                FlightMaster.cmd().startFollowMeFly();
            } else if (id == R.id.btn_orbit) {
                FlightMaster.cmd().startCircleFly();
            }
            // The action-cancel panel takes over once the aircraft reports the new fly mode.
            EventDispatcher.get().sendEvent(144);
            // Waypoints are picked on the map, whose GO button sends the route and starts the flight.
            MapVideoController map = EventDispatcher.get().getController(MapVideoController.class);
            if (id == R.id.btn_waypoint && map != null) {
                map.setVideoMode(false);
            }
        }
    }
}
