package com.valdelix.baselibrary.gles.renderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Stand-in for the GL renderers' common type: keeps the latest frame and draws nothing. */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
    public volatile byte[] frame;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
