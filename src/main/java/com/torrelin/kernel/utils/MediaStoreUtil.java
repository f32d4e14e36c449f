package com.torrelin.kernel.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaStoreUtil {

    /** Adds the file to the system media store so gallery apps can see it. */
    public static void refreshAlbum(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
