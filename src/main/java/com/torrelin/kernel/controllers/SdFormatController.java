package com.torrelin.kernel.controllers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The SD-card format progress view (view_sd_format); KernelActivity shows it on 153 and hides it
 * when the format ends.
 */
public class SdFormatController extends BaseController {

    public SdFormatController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
    }
}
