/*
 * Plays the drone video inside a FrameLayout. startPreview builds a fresh GLSurfaceView and
 * ImageView, binds the surface and starts playback with frame output on, and onUpdateFrame then
 * decodes each delivered frame into the ImageView. stopPreview reverses these steps and drops both
 * views, so the next startPreview starts from scratch. Photos and recordings go through the base
 * class into LocalFileManager's media folder. Gesture callbacks are forwarded to two empty hooks
 * on the main thread.
 */
package com.valdelix;

import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fh.lib.FHSDK;
import com.talnoria.FlightMaster;
import com.torrelin.baselib.LocalFileManager;
import com.torrelin.baselib.listener.EventDispatcher;
import com.utils.SimplePhotographListener;
import com.utils.SimpleVideoGraphListener;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.base.BasePlayActivity;
import com.valdelix.baselibrary.helper.MediaHelper;
import com.valdelix.baselibrary.model.MediaSave;

/** The drone's live video in a frame, with photo and recording into the local media folder. */
public class ICamActivity extends BasePlayActivity {
    protected FrameLayout frameLayout;
    private GLSurfaceView surfaceView;
    private ImageView frameView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Starts the video when a device is connected and nothing plays yet; sends event 146. */
    public void startPreview(FrameLayout frame) {
        if (!BaseApplication.isDeviceConnected() || isStartPlayed()) return;
        // Clears any views still attached from an earlier preview before new ones are added.
        removeVideoViews();
        // setRenderer works once per GLSurfaceView, so each preview gets a new one. The renderer
        // stand-in draws nothing: the ImageView above it shows the latest frame.
        surfaceView = new GLSurfaceView(this);
        frameView = new ImageView(this);
        frameView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(frameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindSurfaceView(surfaceView);
        startPlay();
        setOutputFrame(true);
        frame.setVisibility(View.VISIBLE);
        EventDispatcher.get().sendEvent(146);
    }

    public void stopPreview() {
        stopPlay();
        unbindSurfaceView();
        removeVideoViews();
        EventDispatcher.get().sendEvent(151);
    }

    private void removeVideoViews() {
        for (View v : new View[]{surfaceView, frameView}) {
            // The array may hold nulls, and views that are already detached are skipped.
            if (v != null && v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
        }
        // Nulling the fields also makes onUpdateFrame stop drawing once the preview is gone.
        surfaceView = null;
        frameView = null;
    }

    @Override
    public void onUpdateFrame(byte[] buf, int w, int h) {
        // The frame size is cached in FlightMaster, and event 132 is sent only when it changes,
        // for example on a 1280x720 frame after 640x480 ones; zero or negative sizes are ignored.
        if (w > 0 && h > 0 && (FlightMaster.width != w || FlightMaster.height != h)) {
            FlightMaster.width = w;
            FlightMaster.height = h;
            EventDispatcher.get().sendEvent(132);
        }
        // decodeByteArray returns null for bytes it cannot decode, which clears the ImageView for
        // that frame.
        if (frameView != null) frameView.setImageBitmap(BitmapFactory.decodeByteArray(buf, 0, buf.length));
    }

    public void takePhoto(SimplePhotographListener listener) {
        takePicture(null, new MediaSave(LocalFileManager.getInstance().getMediaDir()), null, listener);
    }

    /** Starts a recording (listener.onStart) or stops the running one (this listener's onStop). */
    public void record(SimpleVideoGraphListener listener) {
        recordVideo(null, new MediaSave(LocalFileManager.getInstance().getMediaDir()), MediaHelper.isRecording(), true, null, listener);
    }

    /**
     * Empty hooks that run on the main thread when a gesture asks for a recording or a photo;
     * subclasses override them.
     */
    protected void handDetectRecord() {
    }

    protected void handDetectTakePhoto() {
    }

    @Override
    public void onCbData(int modeId, byte[] data, int arg0) {
        if (modeId == FHSDK.CB_GESTURE_PHOTO || modeId == FHSDK.CB_GESTURE_RECORD) {
            final boolean photo = modeId == FHSDK.CB_GESTURE_PHOTO;
            // The hooks are posted to the main looper so they run there whatever thread delivered
            // the callback; super.onCbData still gets every mode, gesture ones included.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (photo) handDetectTakePhoto();
                    else handDetectRecord();
                }
            });
        }
        super.onCbData(modeId, data, arg0);
    }
}
