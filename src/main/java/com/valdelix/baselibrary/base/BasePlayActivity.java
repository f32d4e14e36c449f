/*
 * Plays live video from a connected device through FHSDK and gives subclasses a base screen with
 * snapshot, recording and camera switching. bindSurfaceView hands a GLSurfaceView to RenderManager
 * with a renderer picked by udpDevType, and it must succeed before startPlay. Playback is started
 * and stopped on one shared background executor, and every SDK handle is kept in FHSDK.handles so
 * stopPlay can tear each one down. SDK callbacks send frames to the renderer, stream packets to
 * the renderer or a software decoder, and notifications to onCbData. A main-thread Handler drives
 * the snapshot overlay, the loading dialog, reconnect polling and a short delay before stream data
 * is accepted.
 */
package com.valdelix.baselibrary.base;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.gles.manager.RenderManager;
import com.valdelix.baselibrary.gles.renderer.StreamRenderer;
import com.valdelix.baselibrary.gles.renderer.FrameRenderer;
import com.valdelix.baselibrary.gles.snapshot.SnapshotHelper;
import com.valdelix.baselibrary.helper.MediaHelper;
import com.valdelix.baselibrary.listeners.OnPhotographListener;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnSwitchCameraListener;
import com.valdelix.baselibrary.listeners.OnSwitchVRModeListener;
import com.valdelix.baselibrary.model.Country;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.MediaSave;
import com.valdelix.baselibrary.utils.CountryUtils;
import com.valdelix.baselibrary.utils.DecodeH264Utils;
import com.valdelix.baselibrary.utils.EmptyUtils;
import com.valdelix.baselibrary.utils.LocationUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.MediaUtils;
import com.valdelix.baselibrary.utils.ScreenUtils;
import com.valdelix.baselibrary.widgets.LoadingDialog;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;
import com.valdelix.baselibrary.widgets.squareprogressbar.SquareProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BasePlayActivity extends AppCompatActivity implements Define.CbDataInterface, Define.YUVDataCallBackInterface, Define.StreamDataCallBackInterface {

    /**
     * Created lazily by StartPlayTask, and only when decodeType is 4, then reused across restarts;
     * StreamDataCallBack checks it for null before decoding.
     */
    protected DecodeH264Utils decodeH264Utils;
    protected View contentView;
    protected View snapshotView;
    /**
     * While the device is absent, this message re-posts itself each second; once BaseApplication
     * reports a connection, the activity is recreated.
     */
    private static final int MSG_WAIT_DEVICE = 1;
    private static final int MSG_UNUSED_2 = 2;
    private static final int MSG_SHOW_SNAPSHOT = 3;
    private static final int MSG_HIDE_SNAPSHOT = 4;
    private static final int MSG_SHOW_LOADING = 5;
    private static final int MSG_HIDE_LOADING = 6;
    private static final int MSG_ENABLE_STREAM = 7;
    protected FrameLayout mLayout;
    private SquareProgressBar snapshotProgressBar;
    private AnimatorSet snapshotAnimator;
    /**
     * When true, onCreate builds snapshotAnimator. MSG_SHOW_SNAPSHOT starts that animator, so this
     * must be set before the snapshot listener can fire.
     */
    private boolean snapshotEnabled = false;
    private boolean touchZoomEnabled = false;
    private GLSurfaceView surfaceView;
    /**
     * Location permissions, checked only when PlayInfo.is5G(), so the device's country code can be
     * sent.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    protected List<String> failPermissions = new ArrayList<>();
    protected MultiTouchGestureDetector mMultiTouchGestureDetector;
    /**
     * Set only when bindSurfaceView ran with a device connected; cleared by unbindSurfaceView.
     */
    private boolean surfaceBound = false;
    /**
     * Records the requested state: it is set before the start task actually runs on the executor.
     */
    private boolean playing = false;
    // Start and stop tasks run one after another in the order asked, so a stop's video-data off
    // never comes after the next start's video-data on.
    private static final ExecutorService playTasks = Executors.newSingleThreadExecutor();
    private LoadingDialog loadingDialog;
    /**
     * Built on the thread that creates the activity, so view and dialog changes posted from SDK or
     * animation callbacks run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WAIT_DEVICE:
                    if (BaseApplication.isDeviceConnected()) {
                        handler.removeMessages(MSG_WAIT_DEVICE);
                        // Recreating reruns onCreate, so the subclass can bind and play now that
                        // the device is present.
                        recreate();
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_WAIT_DEVICE, 1000);
                    }
                    break;
                case MSG_SHOW_SNAPSHOT:
                    snapshotView.setVisibility(View.VISIBLE);
                    // The bitmap comes from onStartAnim in msg.obj.
                    snapshotProgressBar.setImageBitmap((Bitmap) msg.obj);
                    snapshotAnimator.start();
                    break;
                case MSG_HIDE_SNAPSHOT:
                    snapshotView.setVisibility(View.INVISIBLE);
                    snapshotProgressBar.setImageBitmap(null);
                    break;
                case MSG_SHOW_LOADING:
                    // Each loading report schedules its own hide after 1 s without cancelling
                    // earlier ones. A report at 0 s shows the dialog and a second at 0.5 s changes
                    // nothing; the hide at 1 s dismisses it, and the hide at 1.5 s finds it null.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(BasePlayActivity.this);
                        loadingDialog.show();
                    }
                    handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 1000);
                    break;
                case MSG_HIDE_LOADING:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
                case MSG_ENABLE_STREAM:
                    // Opens the gate in StreamDataCallBack for stream devices, 200 ms after
                    // onCreate.
                    streamReady = true;
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });

    /**
     * Returns false without touching RenderManager while no device is connected. Types 10 and 11
     * get a StreamRenderer, which is fed by putStreamData; all others get a FrameRenderer, fed by
     * update(byte[]). An earlier successful bind keeps the return value true.
     */
    protected boolean bindSurfaceView(GLSurfaceView surfaceView) {
        if (BaseApplication.isDeviceConnected()) {
            if (PlayInfo.udpDevType == 10 ||
                    PlayInfo.udpDevType == 11) {
                RenderManager.getInstance().bindSurfaceView(surfaceView, new StreamRenderer());
            } else {
                RenderManager.getInstance().bindSurfaceView(surfaceView, new FrameRenderer());
            }

            this.surfaceView = surfaceView;
            surfaceBound = true;
        }

        return surfaceBound;
    }

    @Override
    public void cb_data(int modeId, byte[] data, int arg0) {
        // Routed through onCbData so subclasses can override the handling.
        onCbData(modeId, data, arg0);
    }

    public boolean isBindSurfaceViewed() {
        return surfaceBound;
    }

    public boolean isStartPlayed() {
        return playing;
    }

    /**
     * Mode 0 carries the saved photo's path as bytes, decoded with the default charset and scanned
     * into the media store, so data must not be null there. Mode 4 asks the device for a key
     * frame. StreamDataCallBack also calls this with mode 5 and null data on every packet.
     */
    public void onCbData(int modeId, byte[] data, int arg0) {
        switch (modeId) {
            case 0:
                //----保存拍照图片后回调
                String path = new String(data, 0, data.length);
                if (!EmptyUtils.isEmpty(path)) {
                    MediaUtils.scanFile(this, new File(path));
                }
                break;
            case 4:
                //----请求关键帧
                BaseApplication.getInstance().requestIFrame();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Black root that holds every content view. setContentView(int) is overridden to add into
        // it, so it must exist before a subclass inflates its layout.
        mLayout = new FrameLayout(this);
        mLayout.setBackgroundColor(Color.BLACK);
        snapshotView = LayoutInflater.from(this).inflate(R.layout.layout_screenshots, null);
        snapshotProgressBar = snapshotView.findViewById(R.id.squareprogressbar);
        snapshotProgressBar.setWidth(10);
        snapshotProgressBar.setColor("#FFFFFF");
        snapshotProgressBar.setRoundedCorners(true, 40);
        // Starts as a full border; onProgress lowers it while a snapshot animates.
        snapshotProgressBar.setProgress(100);
        snapshotView.setVisibility(View.INVISIBLE);

        // Calls the View overload, which is not overridden, so this does not recurse into
        // setContentView(int).
        setContentView(mLayout);

        if (snapshotEnabled) {
            startSnapshotAnimation();
        }
        checkPermissions();

        // Delays stream rendering by 200 ms after creation.
        handler.sendEmptyMessageDelayed(MSG_ENABLE_STREAM, 200);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RenderManager.getInstance().release();
        if (handler != null) {
            // Drops pending reconnect polls and delayed hides so they don't run on a destroyed
            // activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //----定位权限
        if (2019 == requestCode) {
            updateCountryCode();
        }
    }

    protected void recordVideo(MediaPixel mediaPixel, MediaSave mediaSave, boolean needExit, boolean needResponse, String name, OnRecordListener onRecordListener) {
        MediaHelper.recordVideo(this, needExit, needResponse, mediaPixel, mediaSave, name, onRecordListener);
    }


    @Override
    public void setContentView(int layoutResID) {
        // With a null parent the layout root's own layout attributes are ignored, so the view
        // takes the FrameLayout defaults inside mLayout.
        contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        mLayout.addView(contentView);
    }

    public void setOutputFrame(boolean bOutput) {
        if (bOutput) {
            // frameCallback passes each output frame to onUpdateFrame.
            RenderManager.getInstance().setOnFrameOutputListener(frameCallback);
        } else {
            RenderManager.getInstance().setOnFrameOutputListener((RenderManager.OnFrameOutputListener) null);
        }
    }

    protected void setTouchZoomScale(boolean touchZoomEnabled) {
        this.touchZoomEnabled = touchZoomEnabled;
    }

    protected void setZoomScale(float zoomScale) {
        RenderManager.getInstance().setZoomScale(zoomScale);
    }

    protected void startPlay() {
        // Requires a successful bindSurfaceView.
        if (surfaceView == null) throw new RuntimeException("Error no bind surfaceView");
        // Queues stop tasks for old handles ahead of the new start task on the same single-thread
        // executor, so teardown finishes before the new handle is created.
        stopPlay();
        playing = true;
        playTasks.execute(new StartPlayTask());
    }

    protected void stopPlay() {
        playing = false;
        // A start task adds its handle under the same lock, so none is cleared without a stop.
        synchronized (FHSDK.handles) {
            if (!FHSDK.handles.isEmpty()) {
                // Each task copies its handle value, so clearing the list right after queueing
                // the tasks does not affect them.
                for (Long handle : FHSDK.handles) {
                    playTasks.execute(new StopPlayTask(handle));
                }
                //----已经关闭了，删除保留的handle
                FHSDK.handles.clear();
            }
        }
    }

    public void switchCamera() {
        switchCamera(null, 0);
    }

    /**
     * Pauses rendering, then switches cameras in one of two ways. For doubleCameraType 1 it only
     * sends a command to the device and leaves streamMode as it is. Otherwise it tears down the
     * current handle on the calling thread, flips the stream mode and builds a new handle.
     * Rendering resumes after time milliseconds.
     */
    public void switchCamera(OnSwitchCameraListener listener, int time) {
        RenderManager.getInstance().setRenderEnabled(false);
        if (listener != null) {
            listener.onStart();
        }
        if (PlayInfo.doubleCameraType == 1) {
            byte[] values = new byte[2];
            values[0] = 11;
            // With streamMode 0 the bytes sent are 11 and 1; with any other mode they are 11 and
            // 0.
            values[1] = (byte) (PlayInfo.streamMode == 0 ? 1 : 0);
            BaseApplication.getInstance().sendData(true, values);
        } else {
            FHSDK.stopPlay(FHSDK.handle);
            FHSDK.unRegisterUpdateCallBack(FHSDK.handle);
            FHSDK.unRegisterNotifyCallBack(FHSDK.handle);
            FHSDK.cleanPlayHandle(FHSDK.handle);
            FHSDK.handles.remove(Long.valueOf(FHSDK.handle));
            // Example: streamMode 0 becomes 1 and frameCacheNum becomes 1; streamMode 1 becomes 0
            // and frameCacheNum becomes 0.
            PlayInfo.streamMode = (PlayInfo.streamMode == 0) ? 1 : 0;
            PlayInfo.frameCacheNum = (PlayInfo.streamMode == 0) ? 0 : 1;
            FHSDK.handle = FHSDK.createPlayHandle();
            FHSDK.handles.add(FHSDK.handle);
            FHSDK.setPlayInfo(FHSDK.handle, new PlayInfo());

            // The stream callback as StartPlayTask gives it: stream devices and software decoding
            // get their video through it.
            if (PlayInfo.udpDevType == 10 || PlayInfo.udpDevType == 11 || PlayInfo.decodeType == 4) {
                FHSDK.registerStreamDataCallBack(FHSDK.handle, BasePlayActivity.this);
            }
            FHSDK.registerNotifyCallBack(FHSDK.handle, BasePlayActivity.this);
            FHSDK.registerUpdateCallBack(FHSDK.handle, BasePlayActivity.this);
            FHSDK.startPlay(FHSDK.handle);
        }
        // A plain Handler uses the calling thread's looper, so this method must be called on a
        // looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RenderManager.getInstance().setRenderEnabled(true);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }, time);
    }

    protected void switchRev() {
        MediaHelper.switchRev(null);
    }

    protected void switchVRMode(OnSwitchVRModeListener onSwitchVRModeListener) {
        MediaHelper.switchVRMode(this, onSwitchVRModeListener);
    }

    protected void takePicture(MediaPixel mediaPixel, MediaSave mediaSave, String name, OnPhotographListener onPhotographListener) {
        MediaHelper.takePicture(this, mediaPixel, mediaSave, name, onPhotographListener);
    }

    protected void unbindSurfaceView() {
        RenderManager.getInstance().release();
        surfaceBound = false;
    }

    @Override
    public void update(byte[] buffer) {
        if (buffer != null) {
            // Frames arriving while the activity finishes are dropped instead of reaching the
            // renderer.
            if (isFinishing()) return;
            RenderManager.getInstance().updateFrame(buffer);
        }
    }

    @Override
    public void update(int type, int result) {
        RenderManager.getInstance().update(type, result);
    }

    /**
     * Hook for subclasses; it receives frames only after setOutputFrame(true).
     */
    public void onUpdateFrame(byte[] buf, int w, int h) {
    }

    protected void onSurfaceTouch(MotionEvent event) {
    }

    RenderManager.OnLoadingListener dataCallback = new RenderManager.OnLoadingListener() {

        @Override
        public void onLoaded() {

        }

        @Override
        public void onLoading() {
            // Posts to the main thread, where the loading dialog is created.
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
        }
    };
    private RenderManager.OnFrameOutputListener frameCallback = new RenderManager.OnFrameOutputListener() {
        @Override
        public void onFrame(byte[] buf, int w, int h) {
            onUpdateFrame(buf, w, h);
        }
    };

    /**
     * Does nothing unless PlayInfo.is5G(). Sends the country code at once when every permission is
     * held, and otherwise requests the missing ones with code 2019.
     */
    private void checkPermissions() {
        if (PlayInfo.is5G()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    failPermissions.add(permission);
                }
            }

            if (EmptyUtils.isEmpty(failPermissions)) {
                updateCountryCode();
            } else {
                ActivityCompat.requestPermissions(this, failPermissions.toArray(new String[failPermissions.size()]), 2019);
            }
        }
    }

    private void updateCountryCode() {
        Location location = new LocationUtils(this).getLocation();
        if (null != location) {
            Country country = CountryUtils.getCountry(this, location);
            if (null != country) {
                // Lower-cased so it compares equal to BaseApplication.countryCode; nothing is sent
                // when they already match.
                final String countryCode = country.getId().toLowerCase();
                if (!countryCode.equals(BaseApplication.countryCode)) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // count-- >= 0 passes for 3, 2, 1 and 0, so the code is sent four
                            // times, about 4 seconds in total, on a separate thread.
                            int count = 3;//重复发送国家代码，每次间隔一秒
                            while (count-- >= 0) {
                                BaseApplication.getInstance().setCountryCode(countryCode);
                                try {
                                    sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();

                }
            }
        }
    }

    private boolean streamReady = false;

    @Override
    public void StreamDataCallBack(int i, int frameCache, Define.FrameHead frameHead, byte[] streamData, int size) {
        // Stream devices pass packets to the renderer only after streamReady. Other devices get
        // this callback only when decodeType is 4, and then their packets go to the software
        // decoder.
        if (PlayInfo.udpDevType == 10 ||
                PlayInfo.udpDevType == 11) {
            if (streamReady) {
                onCbData(5, null, 0);
                RenderManager.getInstance().putStreamData(streamData);
            }
        } else {
            if (null != decodeH264Utils) decodeH264Utils.decode(streamData);
        }
    }

    /**
     * Registers the snapshot listener and builds a 300 ms animation that shrinks the overlay to
     * 20% and moves it up and right. On a 1080 by 1920 screen it moves by -660 in Y and by 140 in
     * X.
     */
    private void startSnapshotAnimation() {

        SnapshotHelper.setListener(new SnapshotHelper.OnSnapshotAnimListener() {

            @Override
            public void onStartAnim(Bitmap bitmap) {
                Message message = new Message();
                message.what = MSG_SHOW_SNAPSHOT;
                message.obj = bitmap;
                handler.sendMessage(message);
            }

            @Override
            public void onProgress(int progress) {
                // Set directly, not posted through the handler.
                snapshotProgressBar.setProgress(progress);
            }

            @Override
            public void onComplete() {
                // Hides the overlay 400 ms after the animation completes.
                handler.sendEmptyMessageDelayed(MSG_HIDE_SNAPSHOT, 400);
            }
        });


        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(snapshotView, "scaleX", 1f, 0.2f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(snapshotView, "scaleY", 1f, 0.2f);


        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(snapshotView, "translationY", 0f, -ScreenUtils.getScreenHeight(this) / 2 + 300);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(snapshotView, "translationX", 0f, ScreenUtils.getScreenWidth(this) / 2 - 400);
        snapshotAnimator = new AnimatorSet();

        snapshotAnimator.playTogether(scaleXAnimator, scaleYAnimator, translationYAnimator, translationXAnimator);

        snapshotAnimator.setDuration(300);

    }

    /**
     * Static, so a queued stop holds only the copied handle and no activity. Stops play,
     * unregisters callbacks, frees the handle, then asks the device to stop sending video.
     */
    private static class StopPlayTask implements Runnable {

        private long handle;

        public StopPlayTask(long handle) {
            this.handle = handle;
        }

        @Override
        public void run() {
            LogUtils.print("---stopPlay---");
            FHSDK.stopPlay(handle);
            FHSDK.unRegisterNotifyCallBack(handle);
            FHSDK.unRegisterUpdateCallBack(handle);
            FHSDK.unRegisterStreamDataCallBack(handle);
            FHSDK.cleanPlayHandle(handle);
            BaseApplication.getInstance().requestVideoData(false);
            LogUtils.print("---stopPlay---end---");
        }
    }

    /**
     * Creates a handle and makes it current, then adds it under the list lock so a later stopPlay
     * finds it. Callbacks are registered by device type: stream devices get stream data; the
     * others get frame updates, plus stream data when decoding in software.
     */
    private class StartPlayTask implements Runnable {

        @Override
        public void run() {
            LogUtils.print("---startPlay---");
            long createdHandle = FHSDK.createPlayHandle();
            FHSDK.handle = createdHandle;
            synchronized (FHSDK.handles) {
                FHSDK.handles.add(createdHandle);
            }
            if (PlayInfo.udpDevType == 10 ||
                    PlayInfo.udpDevType == 11) {
                FHSDK.registerStreamDataCallBack(createdHandle, BasePlayActivity.this);
            } else {
                if (PlayInfo.decodeType == 4) {//----需要软解码时创建解码器，输出YUV数据
                    if (null == decodeH264Utils) {
                        decodeH264Utils = new DecodeH264Utils();
                        decodeH264Utils.setYUVDataCallBack(BasePlayActivity.this);
                        decodeH264Utils.setActivity(BasePlayActivity.this);
                    }
                    FHSDK.registerStreamDataCallBack(createdHandle, BasePlayActivity.this);
                }
                FHSDK.registerUpdateCallBack(createdHandle, BasePlayActivity.this);
            }
            //---transMode为0时请求视频数据
            if (PlayInfo.transMode == 0) BaseApplication.getInstance().requestVideoData(true);
            FHSDK.setPlayInfo(createdHandle, new PlayInfo());
            FHSDK.registerNotifyCallBack(createdHandle, BasePlayActivity.this);
            FHSDK.startPlay(createdHandle);
            LogUtils.print("---startPlay---end---");
        }
    }
}
