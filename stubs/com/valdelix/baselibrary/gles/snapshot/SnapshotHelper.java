package com.valdelix.baselibrary.gles.snapshot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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

    /** Decodes the taken picture (a JPEG) only when a listener will show it. */
    public static void snapshot(byte[] jpeg) {
        OnSnapshotAnimListener l = listener;
        if (l == null) return;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) return;
        l.onStartAnim(bitmap);
        l.onProgress(100);
        l.onComplete();
    }
}
