/*
 * Turns telemetry from either aircraft type into one warning string resource, or 0 for none. show
 * then sets the banner text and its visibility from that single value.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.kernel.R;

/**
 * Warning banner: shows the most serious current error, hidden when there is none.
 */
public class WarnController extends BaseController {
    private TextView tvWarn;

    public WarnController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        tvWarn = (TextView) view;
    }

    public void errorShow(LG_RECV recv) {
        // The ternary order sets the priority: a gyro error hides a low-battery flag raised at the
        // same time.
        show(recv.isGyroErr ? R.string.warn_gyro : recv.isPressErr ? R.string.warn_baro
                : recv.isOptFlowErr ? R.string.warn_optical_flow : recv.isStuckErr ? R.string.warn_stuck
                : recv.isLowPower ? R.string.dialog_low_battery : 0);
    }

    public void errorShow(LGPlaneBean bean) {
        show(bean.LowBat != 0 ? R.string.dialog_low_battery : bean.GpsFine == 0 ? R.string.warn_no_gps
                : bean.GpsNum < 6 ? R.string.warn_weak_gps : 0);
    }

    private void show(int text) {
        if (text != 0) {
            tvWarn.setText(text);
        }
        // On 0 the old text is left in place and the banner goes GONE.
        setVisibility(text != 0 ? View.VISIBLE : View.GONE);
    }
}
