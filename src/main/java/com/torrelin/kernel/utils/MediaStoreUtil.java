package com.torrelin.kernel.utils;

import android.content.Context;

import com.valdelix.baselibrary.utils.MediaUtils;

import java.io.File;

public class MediaStoreUtil {

    /** Adds the file to the system media store so gallery apps can see it. */
    public static void refreshAlbum(Context context, String path) {
        MediaUtils.scanFile(context.getApplicationContext(), new File(path));
    }
}
