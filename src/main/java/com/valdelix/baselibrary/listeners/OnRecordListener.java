/*
 * Two-step callback: onStart takes nothing, and onStop receives a directory and a file name.
 */
package com.valdelix.baselibrary.listeners;

public interface OnRecordListener {
    void onStart();

    void onStop(String storageDirectory, String fileName);
}
