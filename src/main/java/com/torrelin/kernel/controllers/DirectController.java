/*
 * Drives the drone's rotation from two held buttons. A press sends a fixed turn value through
 * FlightMaster's commander, and a release or cancel sends the centre value 500 again through
 * stop().
 */
package com.torrelin.kernel.controllers;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.torrelin.kernel.R;

/**
 * Turn buttons: holding one rotates the drone that way, releasing it stops the turn.
 */
public class DirectController extends BaseController implements View.OnTouchListener {
    /**
     * Set on each press and cleared by stop(), so an outside call to stop() sends the centre
     * command at most once per turn.
     */
    private boolean turning;

    public DirectController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btn_turn_left).setOnTouchListener(this);
        view.findViewById(R.id.btn_turn_right).setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            turning = true;
            // Left gets 200 and right 800, one on each side of the centre value 500 that stop()
            // sends.
            FlightMaster.cmd().setRotate(v.getId() == R.id.btn_turn_left ? 200 : 800);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stop();
        }
        // Consuming the press keeps this button receiving the matching UP or CANCEL.
        return true;
    }

    public void stop() {
        if (turning) {
            turning = false;
            FlightMaster.cmd().setRotate(500);
        }
    }
}
