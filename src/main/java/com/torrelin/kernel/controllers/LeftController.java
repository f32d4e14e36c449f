/*
 * Runs the left panel's take-off/land toggle and the intelligent-mode button. The cached isFlying
 * state picks which command a click sends, and setUpDown keeps that state, the label and the
 * colour in step. Event 99 forces the landed state. ModeController dims and blocks both buttons
 * through remoteConnectedBtnDisable while a remote controller is linked.
 */
package com.torrelin.kernel.controllers;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;

/**
 * Left panel: one-key take-off / land and the intelligent-mode entry.
 */
public class LeftController extends BaseController implements View.OnClickListener {
    private TextView btnTakeOff;
    private View btnIntelligent;
    /**
     * Changed only in setUpDown, so the button text always matches the command that the next click
     * sends.
     */
    private boolean isFlying;
    private boolean btnDisabled;

    public LeftController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        btnTakeOff = view.findViewById(R.id.btn_take_off);
        btnIntelligent = view.findViewById(R.id.btn_intelligent);
        btnTakeOff.setOnClickListener(this);
        btnIntelligent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dimmed buttons still deliver clicks, so this flag is what drops them.
        if (btnDisabled) {
            return;
        }
        if (v.getId() == R.id.btn_take_off) {
            if (isFlying) {
                FlightMaster.cmd().setLand();
            } else {
                FlightMaster.cmd().setTakeOff();
            }
        } else if (v.getId() == R.id.btn_intelligent) {
            // Event 118 opens the intelligent-flight panel.
            EventDispatcher.get().sendEvent(118);
        }
    }

    @Override
    public void onEvent(Message msg) {
        if (msg.what == 99) {
            setUpDown(false);
        }
    }

    public void setUpDown(boolean flying) {
        // Repeated calls with the same state return early and do not reset the text and
        // background.
        if (isFlying == flying) {
            return;
        }
        isFlying = flying;
        btnTakeOff.setText(flying ? R.string.flight_land : R.string.flight_take_off);
        btnTakeOff.setBackgroundResource(flying ? R.color.flightActive : R.color.flightGo);
    }

    /**
     * While a hardware remote controller is linked it owns take-off and landing, so these buttons
     * are dimmed and ignore clicks.
     */
    public void remoteConnectedBtnDisable(boolean disable) {
        btnDisabled = disable;
        float alpha = disable ? 0.4f : 1f;
        btnTakeOff.setAlpha(alpha);
        btnIntelligent.setAlpha(alpha);
    }
}
