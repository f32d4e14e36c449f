package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class MediaUtils {

    /** Adds the file to the media store so galleries show it. */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
