/*
 * Holds the SD-card formatting hint view and has no behaviour of its own, since initView binds
 * nothing.
 */
package com.torrelin.kernel.controllers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hint about formatting the SD card (stub_guide_format_sd).
 */
public class GuideFormatSdController extends BaseController {

    public GuideFormatSdController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
    }
}
