/*
 * Shows the drone's active warnings as text. Each errorShow overload turns one telemetry object
 * into a boolean array that is paired index by index with string resources, and show joins the
 * texts of the true flags with newlines. Nothing is drawn until start() is called. onDestroy
 * clears the text, hides the view and closes that gate again, so start() is needed anew.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.kernel.R;

/**
 * Lists the drone's current errors, one a line, once started by the first packet of a connection.
 */
public class LeftErrorTipsView extends TextView {
    private boolean isStart;

    public LeftErrorTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isStart() {
        return isStart;
    }

    public void start() {
        isStart = true;
    }

    public void onDestroy() {
        isStart = false;
        setText("");
        setVisibility(GONE);
    }

    public void errorShow(LG_RECV recv) {
        show(new boolean[]{recv.isGyroErr, recv.isPressErr, recv.isOptFlowErr, recv.isStuckErr, recv.isLowPower},
                R.string.warn_gyro, R.string.warn_baro, R.string.warn_optical_flow, R.string.warn_stuck, R.string.dialog_low_battery);
    }

    public void errorShow(LGPlaneBean bean) {
        // The two GPS flags exclude each other: with GpsFine 0 only the no-GPS line shows, and
        // with GpsFine 1 and GpsNum 4 only the weak-GPS line shows.
        show(new boolean[]{bean.LowBat != 0, bean.GpsFine == 0, bean.GpsFine != 0 && bean.GpsNum < 6},
                R.string.dialog_low_battery, R.string.warn_no_gps, R.string.warn_weak_gps);
    }

    private void show(boolean[] errors, int... texts) {
        if (!isStart) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < errors.length; i++) {
            if (errors[i]) {
                // A newline goes only before the second and later texts, so the result never
                // starts or ends with a blank line.
                sb.append(sb.length() > 0 ? "\n" : "").append(getContext().getString(texts[i]));
            }
        }
        setText(sb);
        setVisibility(sb.length() > 0 ? VISIBLE : GONE);
    }
}
