package com.valdelix.baselibrary.gles.renderer;

/** Stand-in for the renderer of raw stream packets (udpDevType 10/11). */
public class StreamRenderer extends BaseRenderer {
}
