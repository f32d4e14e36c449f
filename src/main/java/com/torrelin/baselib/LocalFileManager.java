/*
 * Finds the media and thumbnail folders under the app's external files directory, or its internal
 * one, and creates them on each lookup. init makes the thumbnail folder and hands the photos and
 * videos found in the media folder to MediaScannerConnection for indexing.
 */
package com.torrelin.baselib;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone-side folders for saved media and thumbnails, in the app's own storage.
 */
public class LocalFileManager {
    private static final LocalFileManager instance = new LocalFileManager();
    private static final String[] PHOTO_EXT = {".jpg", ".jpeg", ".png"};
    private static final String[] VIDEO_EXT = {".mp4", ".avi", ".mov"};

    public static LocalFileManager getInstance() {
        return instance;
    }

    private Context context() {
        return BaseApplication.getInstance();
    }

    private String dir(String name) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback.
        File root = context().getExternalFilesDir(null);
        if (root == null) {
            root = context().getFilesDir();
        }
        File dir = new File(root, name);
        // mkdirs does nothing if the folder exists, so repeated lookups are cheap.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getMediaDir() {
        return dir("media");
    }

    public String getThumbnailDir() {
        return dir("thumbnail");
    }

    public void init() {
        getThumbnailDir();
        scanPhotos();
        scanVideos();
    }

    public void scanPhotos() {
        scan(PHOTO_EXT);
    }

    public void scanVideos() {
        scan(VIDEO_EXT);
    }

    private void scan(String[] extensions) {
        File[] files = new File(getMediaDir()).listFiles();
        // listFiles gives null when the folder is missing or cannot be read; nothing is scanned
        // then.
        if (files == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            // Locale.ROOT keeps the lowercasing independent of the device language, so "IMG.JPG"
            // matches ".jpg". Only the top level is checked, not subfolders.
            String name = file.getName().toLowerCase(Locale.ROOT);
            for (String ext : extensions) {
                if (name.endsWith(ext)) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        if (!paths.isEmpty()) {
            // Null MIME types let the scanner infer them; the null callback means no completion
            // notice.
            MediaScannerConnection.scanFile(context(), paths.toArray(new String[0]), null, null);
        }
    }
}
