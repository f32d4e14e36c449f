package com.valdelix.baselibrary.gles.renderer;

/** Stand-in for the renderer of decoded frames. */
public class FrameRenderer extends BaseRenderer {
}
