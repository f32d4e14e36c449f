/*
 * Wires the camera settings panel once its stub is inflated: two switches share this class as
 * their listener, and two buttons either switch the camera or close the panel. initView does
 * nothing because the stub has no children until setVisibility inflates it.
 */
package com.torrelin.kernel.controllers;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.FlightMaster;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.KernelActivity;
import com.torrelin.kernel.R;
import com.valdelix.ICamActivity;

/**
 * Camera settings panel (stub_camera_set): grid lines, gesture detection and camera switch.
 */
public class CameraSetController extends BaseController implements CompoundButton.OnCheckedChangeListener {

    public CameraSetController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
    }

    @Override
    protected void onInflated(View view) {
        ((CompoundButton) view.findViewById(R.id.sw_grid_line)).setOnCheckedChangeListener(this);
        ((CompoundButton) view.findViewById(R.id.sw_gesture_detect)).setOnCheckedChangeListener(this);
        // The host activity must implement ICamActivity, and must be a KernelActivity for the grid
        // switch; otherwise these casts throw.
        view.findViewById(R.id.btn_switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ICamActivity) getActivity()).switchCamera();
            }
        });
        view.findViewById(R.id.btn_camera_set_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                // After hiding the panel, broadcasts event 102 to the other listeners.
                EventDispatcher.get().sendEvent(102);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any switch other than the grid switch is treated as gesture detection, since only two
        // switches use this listener.
        if (button.getId() == R.id.sw_grid_line) {
            ((KernelActivity) getActivity()).setGridLineShow(isChecked);
        } else {
            FlightMaster.cmd().setDetect(isChecked);
            // After sending the detection state, broadcasts 116 when turned on and 117 when turned
            // off.
            EventDispatcher.get().sendEvent(isChecked ? 116 : 117);
        }
    }
}
