/*
 * Empty OnRecordListener, so callers override only onStart or onStop as they need.
 */
package com.utils;

import com.valdelix.baselibrary.listeners.OnRecordListener;

public class SimpleVideoGraphListener implements OnRecordListener {
    @Override
    public void onStart() {
    }

    @Override
    public void onStop(String storageDirectory, String fileName) {
    }
}
