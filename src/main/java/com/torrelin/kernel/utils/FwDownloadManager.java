package com.torrelin.kernel.utils;

public class FwDownloadManager {
    private static final FwDownloadManager instance = new FwDownloadManager();

    public static FwDownloadManager getInstance() {
        return instance;
    }

    /** This app offers no firmware download, so its dialog never shows. */
    public boolean isDialogShowing() {
        return false;
    }
}
