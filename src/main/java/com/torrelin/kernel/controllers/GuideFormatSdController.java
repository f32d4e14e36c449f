package com.torrelin.kernel.controllers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hint about formatting the SD card (stub_guide_format_sd); a tap hides it once shown.
 */
public class GuideFormatSdController extends BaseController {

    public GuideFormatSdController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
    }

    @Override
    protected void onInflated(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }
}
