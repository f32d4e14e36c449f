package com.valdelix.baselibrary.gles.manager;

import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valdelix.baselibrary.gles.renderer.BaseRenderer;

/**
 * Stand-in for the GL render manager: draws nothing. Frames (JPEGs) are kept in the bound renderer
 * and handed on, to the output listener on the main thread and to the raw listener (the recorder)
 * on the caller's thread.
 */
public class RenderManager {
    private static final RenderManager instance = new RenderManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile BaseRenderer renderer;
    private volatile OnFrameOutputListener outputListener;
    private volatile OnRawFrameListener rawListener;
    private volatile boolean renderEnabled = true;

    public interface OnLoadingListener {
        void onLoaded();

        void onLoading();
    }

    public interface OnFrameOutputListener {
        void onFrame(byte[] buf, int w, int h);
    }

    public interface OnRawFrameListener {
        void onRawFrame(byte[] frame);
    }

    public static RenderManager getInstance() {
        return instance;
    }

    public void bindSurfaceView(GLSurfaceView surfaceView, BaseRenderer renderer) {
        surfaceView.setRenderer(renderer);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.renderer = renderer;
    }

    public void release() {
        renderer = null;
        outputListener = null;
    }

    public void setOnFrameOutputListener(OnFrameOutputListener listener) {
        outputListener = listener;
    }

    public void setOnFrameOutputListener(OnRawFrameListener listener) {
        rawListener = listener;
    }

    public void setZoomScale(float zoomScale) {
        // Nothing is drawn, so there is nothing to zoom.
    }

    public void setRenderEnabled(boolean enabled) {
        renderEnabled = enabled;
    }

    /** The latest frame of the bound renderer, or null. */
    public byte[] getFrame() {
        BaseRenderer r = renderer;
        return r == null ? null : r.frame;
    }

    public void updateFrame(final byte[] buf) {
        BaseRenderer r = renderer;
        if (r == null) return;
        r.frame = buf;
        OnRawFrameListener raw = rawListener;
        if (raw != null) raw.onRawFrame(buf);
        final OnFrameOutputListener listener = outputListener;
        if (!renderEnabled || listener == null) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
        final int w = options.outWidth, h = options.outHeight;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (outputListener == listener) listener.onFrame(buf, w, h);
            }
        });
    }

    public void update(int type, int result) {
        Log.d("RenderManager", "device update type=" + type + " result=" + result);
    }

    /** Stream packets of this stand-in are whole JPEG frames. */
    public void putStreamData(byte[] data) {
        updateFrame(data);
    }
}
