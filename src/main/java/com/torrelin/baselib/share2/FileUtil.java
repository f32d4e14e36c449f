package com.torrelin.baselib.share2;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUtil {
    /** A content URI other apps may read (the manifest's FileProvider). */
    public static Uri getFileUri(Context context, String mimeType, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
