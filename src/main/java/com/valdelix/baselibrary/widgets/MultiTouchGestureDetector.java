package com.valdelix.baselibrary.widgets;

/** Two-finger (pinch) gestures on the video. */
public class MultiTouchGestureDetector {
}
