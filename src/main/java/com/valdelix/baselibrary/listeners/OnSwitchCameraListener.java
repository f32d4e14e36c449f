/*
 * Two-step callback pairing onStart with onEnd; neither takes arguments or returns anything.
 */
package com.valdelix.baselibrary.listeners;

public interface OnSwitchCameraListener {
    void onStart();

    void onEnd();
}
