/*
 * A two-state button. A tap arms it and posts a timed disarm; a tap while armed sends the fast
 * stop and disarms at once.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.talnoria.FlightMaster;
import com.torrelin.kernel.R;

/**
 * Emergency motor stop. The first tap arms it for a few seconds, a second tap stops the motors.
 */
public class EmergencyStopView extends TextView implements View.OnClickListener {
    private static final long ARM_MS = 3000;
    private boolean armed;
    private final Runnable disarm = new Runnable() {
        @Override
        public void run() {
            armed = false;
            setText(R.string.flight_emergency_stop);
        }
    };

    public EmergencyStopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without this, the timeout from an earlier arm could cut a fresh arm short.
        removeCallbacks(disarm);
        if (armed) {
            FlightMaster.cmd().setFastStop();
            disarm.run();
        } else {
            armed = true;
            setText(R.string.flight_tap_again);
            postDelayed(disarm, ARM_MS);
        }
    }

    public void release() {
        // Cancels any pending disarm and resets the state and text right away.
        removeCallbacks(disarm);
        disarm.run();
    }
}
