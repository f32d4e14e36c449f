/*
 * Toggles the on-screen sticks by flipping FlightConfig.isRemoteMode and sending event 142 to show
 * them or 141 to hide them. While a remote controller is linked, the toggle is dimmed and ignored,
 * shown sticks are withdrawn, and LeftController's buttons are disabled along with it.
 */
package com.torrelin.kernel.controllers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.logan.flight.FlightConfig;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;

/**
 * Switch for the on-screen sticks. They are unavailable while the drone reports a linked remote
 * controller.
 */
public class ModeController extends BaseController implements View.OnClickListener {
    private View btnSticks;
    private boolean remoteConnected;

    public ModeController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        btnSticks = view.findViewById(R.id.btn_sticks);
        btnSticks.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are not blocked at the view, so this check keeps the sticks off while a remote
        // controller is linked.
        if (!remoteConnected) {
            setSticks(!FlightConfig.isRemoteMode);
        }
    }

    private void setSticks(boolean show) {
        FlightConfig.isRemoteMode = show;
        btnSticks.setBackgroundResource(show ? R.color.flightGo : R.color.flightButton);
        EventDispatcher.get().sendEvent(show ? 142 : 141);
    }

    public void setRemoteControl(boolean connected) {
        // A repeated report of the same state returns early, so LeftController is told only on a
        // change.
        if (remoteConnected == connected) {
            return;
        }
        remoteConnected = connected;
        // Connecting forces the sticks off only if they are on, so no extra 141 is sent.
        if (connected && FlightConfig.isRemoteMode) {
            setSticks(false);
        }
        btnSticks.setAlpha(connected ? 0.4f : 1f);
        LeftController left = EventDispatcher.get().getController(LeftController.class);
        if (left != null) {
            left.remoteConnectedBtnDisable(connected);
        }
    }

    public void reset() {
        remoteConnected = false;
        btnSticks.setAlpha(1f);
        if (FlightConfig.isRemoteMode) {
            setSticks(false);
        }
    }
}
