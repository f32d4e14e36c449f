/*
 * Hides the guide overlay when its OK button is clicked, clears FlightMaster.isToGuide and tells
 * the top controller that the guide is complete.
 */
package com.torrelin.kernel.controllers;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.torrelin.kernel.R;

/**
 * First-run guide overlay (view_photo_guide).
 */
public class GuideController extends BaseController {
    private TopController topController;

    public GuideController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        view.findViewById(R.id.btn_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                FlightMaster.isToGuide = false;
                // Null until setController() runs; a click before that only hides the overlay and
                // clears the flag.
                if (topController != null) {
                    topController.guideComplete();
                }
            }
        });
    }

    /**
     * Of the three controllers passed in, only the top one is stored; it receives guideComplete()
     * on OK.
     */
    public void setController(TopController topController, LeftController leftController, IntelligentModelController intelligentModelController) {
        this.topController = topController;
    }
}
