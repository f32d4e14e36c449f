/*
 * Adds two touch sticks to a FrameLayout and turns their positions into flight commands. Every
 * touch on either stick sends all four axes at once through send(). Lifting a finger centres that
 * stick before sending, so its axes go back to 500. Hiding the controller centres both sticks and
 * sends once, unless they already rest at the centre.
 */
package com.torrelin.kernel.controllers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.talnoria.ICommand;

/**
 * On-screen sticks, mode 2: left = throttle (up) and rotation, right = front/back and left/right.
 * Values run 0..1000 with 500 as centre; both sticks spring back to the centre on release.
 */
public class RockController extends BaseController {
    private Stick left;
    private Stick right;

    public RockController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        Context context = view.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        // The sticks are 150 dp square, for example 450 px at density 3.
        int size = (int) (150 * dp);
        left = new Stick(context, this);
        right = new Stick(context, this);
        // Inside the side panels and above the bottom bars, so no button is covered.
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        leftParams.leftMargin = (int) (96 * dp);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(size, size, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        rightParams.rightMargin = (int) (96 * dp);
        ((FrameLayout) view).addView(left, leftParams);
        ((FrameLayout) view).addView(right, rightParams);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            exitMode();
        }
    }

    // The single-axis setters work for both commanders; FlightGpsCommand ignores setRocker.
    private void send() {
        ICommand cmd = FlightMaster.cmd();
        // Screen y grows downward while throttle rises upward, so y is inverted: touching the top
        // edge (0) sends 1000.
        cmd.setAccelerator(1000 - left.valueY);
        cmd.setRotate(left.valueX);
        cmd.setFrontBack(right.valueY);
        cmd.setLeftRight(right.valueX);
    }

    public void exitMode() {
        // Sticks that already rest at the centre send nothing, so hiding an idle panel issues no
        // command.
        if (left.valueX == 500 && left.valueY == 500 && right.valueX == 500 && right.valueY == 500) {
            return;
        }
        left.center();
        right.center();
        send();
    }

    static class Stick extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RockController owner;
        /**
         * Both values run from 0 to 1000 across the stick's width and height.
         */
        int valueX = 500, valueY = 500;

        Stick(Context context, RockController owner) {
            super(context);
            this.owner = owner;
        }

        void center() {
            valueX = 500;
            valueY = 500;
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // Release or cancel springs the stick back to the centre; any other action, including
            // a move, follows the finger.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                center();
            } else {
                // Dividing by the view size turns the touch into a fraction, and clamp keeps drags
                // outside the view in range: x = -20 gives 0, and 1.2 times the width gives 1000.
                valueX = clamp(event.getX() / getWidth());
                valueY = clamp(event.getY() / getHeight());
                invalidate();
            }
            // Every event, centring included, pushes the new values to the aircraft.
            owner.send();
            return true;
        }

        private static int clamp(float fraction) {
            return Math.max(0, Math.min(1000, Math.round(fraction * 1000)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            paint.setColor(0x55FFFFFF);
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
            paint.setColor(0xDDFFFFFF);
            // The knob is drawn at the value's position, with a third of the base circle's radius.
            canvas.drawCircle(valueX * w / 1000, valueY * h / 1000, Math.min(w, h) / 6, paint);
        }
    }
}
