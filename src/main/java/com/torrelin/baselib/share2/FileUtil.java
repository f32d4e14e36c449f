package com.torrelin.baselib.share2;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUtil {
    public static Uri getFileUri(Context context, String mimeType, File file) {
        return Uri.fromFile(file);
    }
}
