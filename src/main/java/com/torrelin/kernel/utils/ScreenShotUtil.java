package com.torrelin.kernel.utils;

import android.view.View;

public class ScreenShotUtil {
    private static final ScreenShotUtil instance = new ScreenShotUtil();

    public static ScreenShotUtil getInstance() {
        return instance;
    }

    /** Shows the (white) view for a moment, like a camera shutter flash. */
    public void flashScreen(final View view) {
        view.setVisibility(View.VISIBLE);
        view.postDelayed(() -> view.setVisibility(View.GONE), 150);
    }
}
