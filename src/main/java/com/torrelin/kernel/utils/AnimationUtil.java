package com.torrelin.kernel.utils;

import android.view.View;

public class AnimationUtil {
    private static final long DURATION = 300;

    public static void transInTop(View view) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).alpha(1).setDuration(DURATION).start();
    }

    /**
     * Slides the view up and fades it out; it then takes the visibility the caller already set
     * (INVISIBLE or GONE), or GONE if it was still visible.
     */
    public static void transOutTop(final View view) {
        final int end = view.getVisibility() == View.VISIBLE ? View.GONE : view.getVisibility();
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(-view.getHeight()).alpha(0).setDuration(DURATION)
                .withEndAction(() -> view.setVisibility(end)).start();
    }
}
