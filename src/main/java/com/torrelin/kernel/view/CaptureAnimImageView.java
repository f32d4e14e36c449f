/*
 * Resets this view to full size and opacity at its layout position. It then measures both views in
 * window coordinates and animates toward the center of the controller's view while shrinking to a
 * tenth and fading. When the animation ends, the view becomes invisible.
 */
package com.torrelin.kernel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.torrelin.kernel.controllers.RightController;

/**
 * Photo feedback: a full-screen frame that shrinks into the right panel.
 */
public class CaptureAnimImageView extends ImageView {
    public CaptureAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void capture(RightController controller) {
        View target = controller.getBaseView();
        int[] from = new int[2];
        int[] to = new int[2];
        // Stops a running shot and clears its translation so the measured position is the
        // untranslated layout position.
        animate().cancel();
        setTranslationX(0);
        setTranslationY(0);
        getLocationInWindow(from);
        target.getLocationInWindow(to);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
        setVisibility(VISIBLE);
        animate().scaleX(0.1f).scaleY(0.1f).alpha(0.3f)
                .translationX(to[0] + target.getWidth() / 2f - from[0] - getWidth() / 2f)
                .translationY(to[1] + target.getHeight() / 2f - from[1] - getHeight() / 2f)
                .setDuration(400)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(INVISIBLE);
                    }
                });
    }
}
