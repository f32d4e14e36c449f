/*
 * Drives one TextView tip banner and one AlertDialog slot. Speed reports from either aircraft type
 * go through switchSpeed, which remembers the last speed. On a real change while the settings
 * panel is hidden, it slides a tip in and schedules the shared hide runnable to slide it out two
 * seconds later. The emergency notice is gated by a flag that resetEmergencyStop clears. It takes
 * over the dialog slot, dismissing whatever dialog was there.
 */
package com.torrelin.kernel.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.kernel.R;
import com.torrelin.kernel.utils.AnimationUtil;

/** Short flight tips (speed-mode changes) and the emergency-stop notice. */
public class TakeoffTipsController extends BaseController {
    private TextView tvTip;
    /**
     * Kept as a single instance so removeCallbacks can find and cancel a pending hide before a new
     * one is posted.
     */
    private final Runnable hide = this::transOutLeft;
    private AlertDialog dialog;
    private boolean emergencyShown;
    /**
     * -1 means no speed seen yet, so the first report only records the speed and never shows a
     * tip.
     */
    private int lastSpeed = -1;

    public TakeoffTipsController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        tvTip = (TextView) view;
    }

    public void dismissPermissionDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void transOutLeft() {
        // Cancels a queued hide so it does not run a second time after this one.
        tvTip.removeCallbacks(hide);
        if (tvTip.getVisibility() == View.VISIBLE) {
            AnimationUtil.transOutTop(tvTip);
        }
    }

    /** Allows the emergency-stop notice again (it shows once per connection). */
    public void resetEmergencyStop() {
        emergencyShown = false;
    }

    public void showEmergencyStopTip(Activity activity) {
        if (emergencyShown || activity.isFinishing()) {
            return;
        }
        emergencyShown = true;
        // Only one dialog is referenced at a time, so the previous one is closed before the slot
        // is reused.
        dismissPermissionDialog();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.tips_emergency_stop_title)
                .setMessage(R.string.tips_emergency_stop)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void tipsSwitchSpeedModel(LG_RECV data, boolean settingsHidden) {
        switchSpeed(data.speed, settingsHidden);
    }

    public void tipsSwitchSpeedModel(LGPlaneBean data, boolean settingsHidden) {
        switchSpeed(data.fast_mode, settingsHidden);
    }

    // Speed values as TopController shows them: 1 slow, 2 drive, anything else sport.
    private void switchSpeed(int speed, boolean settingsHidden) {
        // Example: speed 1 then 2 with settings hidden shows the drive tip, and 2 then 2 shows
        // nothing. lastSpeed is updated in both cases, including while settings are open.
        if (lastSpeed != -1 && speed != lastSpeed && settingsHidden) {
            tvTip.setText(speed == 1 ? R.string.tips_speed_slow : speed == 2 ? R.string.tips_speed_drive : R.string.tips_speed_sport);
            AnimationUtil.transInTop(tvTip);
            tvTip.removeCallbacks(hide);
            tvTip.postDelayed(hide, 2000);
        }
        lastSpeed = speed;
    }
}
