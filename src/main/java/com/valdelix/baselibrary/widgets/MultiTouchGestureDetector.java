package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.view.ScaleGestureDetector;

/** Two-finger (pinch) gestures on the video. */
public class MultiTouchGestureDetector extends ScaleGestureDetector {

    public MultiTouchGestureDetector(Context context, OnScaleGestureListener listener) {
        super(context, listener);
    }
}
