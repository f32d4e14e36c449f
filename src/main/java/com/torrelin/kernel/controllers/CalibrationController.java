/*
 * Tracks two calibration kinds, indexed 0 and 1 into parallel arrays of dialogs and running flags,
 * in one shared instance created on first use. Each status report goes to update. The first
 * calibrating report opens that kind's dialog, and the first non-calibrating report after it
 * closes the dialog and shows a success or failure toast. Repeated reports in the same state do
 * nothing, and onDestroy resets both kinds without a toast.
 */
package com.torrelin.kernel.controllers;

import android.app.Activity;
import android.app.AlertDialog;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.baselib.utils.ToastUtil;
import com.torrelin.kernel.R;

/**
 * Shows a dialog while the aircraft reports a calibration (level sensor without GPS, compass with
 * GPS) and reports its result once when it ends.
 */
public class CalibrationController {
    private static final int LEVEL = 0, COMPASS = 1;
    private static CalibrationController instance;
    private final AlertDialog[] dialogs = new AlertDialog[2];
    private final boolean[] running = new boolean[2];

    public static synchronized CalibrationController getInstance() {
        if (instance == null) {
            instance = new CalibrationController();
        }
        return instance;
    }

    public void startLevelCalibration(Activity activity, LG_RECV data) {
        // Calibrating means the flag is set but success is not yet reported; success is passed
        // along so the ending report picks the right toast.
        update(activity, LEVEL, data.isCalibration && !data.isCalibrationSuccess, data.isCalibrationSuccess);
    }

    /** LGPlaneBean.MagCal: 1 calibrating, 2 succeeded, anything else after 1 failed. */
    public void startGPSCalibration(Activity activity, LGPlaneBean data) {
        update(activity, COMPASS, data.MagCal == 1, data.MagCal == 2);
    }

    public void onDestroy() {
        for (int i = 0; i < 2; i++) {
            running[i] = false;
            dismiss(i);
        }
    }

    private void update(Activity activity, int kind, boolean calibrating, boolean success) {
        if (calibrating) {
            // Skipped while the activity is finishing, since a dialog can't be shown there;
            // running stays false, so a later report tries again.
            if (!running[kind] && !activity.isFinishing()) {
                running[kind] = true;
                dialogs[kind] = new AlertDialog.Builder(activity)
                        .setTitle(kind == LEVEL ? R.string.calibration_level : R.string.calibration_compass)
                        .setMessage(kind == LEVEL ? R.string.calibration_level_hint : R.string.calibration_compass_hint)
                        .show();
            }
        } else if (running[kind]) {
            // Only a kind that was running ends with a toast, so a stream of idle reports stays
            // silent.
            running[kind] = false;
            dismiss(kind);
            // The toast uses the activity passed with this report, which need not be the one that
            // opened the dialog.
            ToastUtil.showImageTop(activity, activity.getString(success ? R.string.calibration_success : R.string.calibration_fail),
                    success ? R.mipmap.icon_toast_successful : R.mipmap.icon_calibration_fail);
        }
    }

    private void dismiss(int kind) {
        if (dialogs[kind] != null && dialogs[kind].isShowing()) {
            dialogs[kind].dismiss();
        }
        // Cleared even when the dialog isn't showing, so the array keeps no dialog after its
        // calibration ends.
        dialogs[kind] = null;
    }
}
