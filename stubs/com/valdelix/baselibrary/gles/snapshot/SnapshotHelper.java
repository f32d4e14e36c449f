package com.valdelix.baselibrary.gles.snapshot;

import android.graphics.Bitmap;

/** Stand-in for the renderer's snapshot animation hook: plays a taken picture to the listener. */
public class SnapshotHelper {
    private static volatile OnSnapshotAnimListener listener;

    public interface OnSnapshotAnimListener {
        void onStartAnim(Bitmap bitmap);

        void onProgress(int progress);

        void onComplete();
    }

    public static void setListener(OnSnapshotAnimListener l) {
        listener = l;
    }

    public static void snapshot(Bitmap bitmap) {
        OnSnapshotAnimListener l = listener;
        if (l == null || bitmap == null) return;
        l.onStartAnim(bitmap);
        l.onProgress(100);
        l.onComplete();
    }
}
