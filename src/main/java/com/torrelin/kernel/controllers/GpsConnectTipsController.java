/*
 * Shows text on a single TextView and hides it again 3 seconds after the latest call.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** A GPS tip at the top left that hides itself after a few seconds. */
public class GpsConnectTipsController extends BaseController {
    private TextView tvTip;
    private final Runnable hide = () -> tvTip.setVisibility(View.GONE);

    public GpsConnectTipsController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        tvTip = (TextView) view;
    }

    public void showGpsTip(String text) {
        tvTip.setText(text);
        tvTip.setVisibility(View.VISIBLE);
        // Dropping the pending hide first restarts the 3000 ms countdown, so a repeated tip stays
        // up for its full time.
        tvTip.removeCallbacks(hide);
        tvTip.postDelayed(hide, 3000);
    }
}
