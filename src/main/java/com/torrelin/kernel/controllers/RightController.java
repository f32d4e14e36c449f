/*
 * Runs the photo, record, camera-settings and album buttons and the recording UI. Photo and record
 * go through the hosting ICamActivity, whose listener callbacks update the record button and
 * reinitialise LocalFileManager. While recording, a main-thread task asks for the TF card space
 * every 10 s. Remote-controller key flags are edge-detected so that a held key fires once. Photo
 * and record do nothing until setOnclickEnable(true, ...) is called, because initView starts them
 * disabled.
 */
package com.torrelin.kernel.controllers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.LG_RECV;
import com.talnoria.gps.LGPlaneBean;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.configs.CameraSet;
import com.torrelin.baselib.listener.EventDispatcher;
import com.torrelin.kernel.R;
import com.utils.SimplePhotographListener;
import com.utils.SimpleVideoGraphListener;
import com.valdelix.ICamActivity;
import com.valdelix.baselibrary.helper.MediaHelper;
import com.valdelix.baselibrary.utils.TFCardUtils;

/**
 * Right panel: camera settings, photo, record and album buttons.
 */
public class RightController extends BaseController implements View.OnClickListener {
    private static final long TF_CHECK_MS = 10000;
    private TextView btnPhoto;
    private TextView btnRecord;
    /**
     * Gate for photo() and record(), covering both taps and remote-controller keys.
     */
    private boolean clickEnable;
    private boolean isLowPower;
    /**
     * Key states from the previous packet, used to find the false-to-true edge; disconnect clears
     * them, so the first press after reconnecting counts.
     */
    private boolean lastCapture;
    private boolean lastRecord;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The answer comes back as event 148, where KernelActivity stops a recording on a full card.
    private final Runnable checkTFSpace = new Runnable() {
        @Override
        public void run() {
            TFCardUtils.getSpace();
            // Reschedules itself until stopCheckTFSpace() removes it.
            handler.postDelayed(this, TF_CHECK_MS);
        }
    };
    private final SimpleVideoGraphListener recordListener = new SimpleVideoGraphListener() {
        @Override
        public void onStart() {
            startRecord();
        }

        @Override
        public void onStop(String storageDirectory, String fileName) {
            stopRecord();
            // LocalFileManager is reinitialised after each finished recording, as it is after each
            // photo.
            LocalFileManager.getInstance().init();
        }
    };

    public RightController(AppCompatActivity context, View baseView) {
        super(context, baseView);
    }

    @Override
    public void initView(View view) {
        btnPhoto = view.findViewById(R.id.btn_photo);
        btnRecord = view.findViewById(R.id.btn_record);
        btnPhoto.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        view.findViewById(R.id.btn_camera_set).setOnClickListener(this);
        view.findViewById(R.id.btn_album).setOnClickListener(this);
        // The buttons start disabled and faded until a caller enables them.
        setOnclickEnable(false, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_photo) {
            photo();
        } else if (id == R.id.btn_record) {
            record();
        } else if (id == R.id.btn_camera_set) {
            EventDispatcher.get().sendEvent(103);
        } else if (id == R.id.btn_album) {
            EventDispatcher.get().sendEvent(104);
        }
    }

    private void photo() {
        if (!clickEnable) {
            return;
        }
        // The shared CameraSet flag is set before the activity call, so it already matches the
        // capture when that call runs.
        CameraSet.isPhotoMode = true;
        ((ICamActivity) getActivity()).takePhoto(new SimplePhotographListener() {
            @Override
            public void onSuccess(String storageDirectory, String fileName) {
                takePhoto();
                LocalFileManager.getInstance().init();
            }
        });
    }

    private void record() {
        if (!clickEnable) {
            return;
        }
        CameraSet.isPhotoMode = false;
        ((ICamActivity) getActivity()).record(recordListener);
    }

    /** UI after a photo was taken: capture animation and screen flash. */
    public void takePhoto() {
        EventDispatcher.get().sendEvent(147);
        EventDispatcher.get().sendEvent(100);
    }

    public void startRecord() {
        btnRecord.setText(R.string.flight_record_stop);
        btnRecord.setBackgroundResource(R.color.flightActive);
        // Removing the task first leaves a single pending check even if onStart repeats; the first
        // check comes 10 s after the start.
        handler.removeCallbacks(checkTFSpace);
        handler.postDelayed(checkTFSpace, TF_CHECK_MS);
    }

    public void stopRecord() {
        btnRecord.setText(R.string.flight_record);
        btnRecord.setBackgroundResource(R.color.flightButton);
        stopCheckTFSpace();
    }

    public void stopCheckTFSpace() {
        handler.removeCallbacks(checkTFSpace);
    }

    public void abnormalStopRecord() {
        // Issues the same record call and listener as the button, but only while MediaHelper
        // reports a recording in progress.
        if (MediaHelper.isRecording()) {
            ((ICamActivity) getActivity()).record(recordListener);
        }
    }

    public void disconnect() {
        // Besides resetting the button and the space check, clearing the flags lets low power
        // raise event 150 again and lets key edges be detected anew after a reconnect.
        stopRecord();
        isLowPower = false;
        lastCapture = false;
        lastRecord = false;
    }

    /** Enables or disables the photo and record buttons; disabled ones are drawn faded. */
    public void setOnclickEnable(boolean enable, boolean dim) {
        clickEnable = enable;
        float alpha = enable ? 1f : 0.4f;
        btnPhoto.setAlpha(alpha);
        btnRecord.setAlpha(alpha);
    }

    public void isLowPowerMode(boolean lowPower) {
        // Event 150 fires only on a false-to-true change; for example, the sequence true, true,
        // false, true sends it twice.
        if (lowPower && !isLowPower) {
            EventDispatcher.get().sendEvent(150);
        }
        isLowPower = lowPower;
    }

    /** The remote controller's photo and record keys arrive as flags; act on each press. */
    public void revNoGpsData(LG_RECV recv) {
        // For example, CtrlCapture values false, true, true, false trigger one photo, on the
        // second packet.
        if (recv.CtrlCapture && !lastCapture) {
            photo();
        }
        if (recv.CtrlRecord && !lastRecord) {
            record();
        }
        lastCapture = recv.CtrlCapture;
        lastRecord = recv.CtrlRecord;
    }

    public void revGpsData(LGPlaneBean bean) {
        // LGPlaneBean carries no photo or record key flags.
    }
}
