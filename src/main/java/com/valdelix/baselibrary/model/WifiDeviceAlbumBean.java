package com.valdelix.baselibrary.model;

/**
 * One file on the drone's SD card as the album sees it: its name and size there, the local
 * thumbnail, the local copy once downloaded, and for videos the duration in ms.
 */
public class WifiDeviceAlbumBean {
    private final String sourceFileName;
    private final long sourceFileSize;
    private final String localThumPath;
    private final long duration;
    private String localSourceFilePath;

    public WifiDeviceAlbumBean(String sourceFileName, long sourceFileSize, String localThumPath, long duration) {
        this.sourceFileName = sourceFileName;
        this.sourceFileSize = sourceFileSize;
        this.localThumPath = localThumPath;
        this.duration = duration;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public long getSourceFileSize() {
        return sourceFileSize;
    }

    public String getLocalThumPath() {
        return localThumPath;
    }

    public long getDuration() {
        return duration;
    }

    public String getLocalSourceFilePath() {
        return localSourceFilePath;
    }

    public void setLocalSourceFilePath(String localSourceFilePath) {
        this.localSourceFilePath = localSourceFilePath;
    }

    @Override
    public String toString() {
        return "WifiDeviceAlbumBean{sourceFileName='" + sourceFileName + "', sourceFileSize=" + sourceFileSize
                + ", localThumPath='" + localThumPath + "', localSourceFilePath='" + localSourceFilePath
                + "', duration=" + duration + "}";
    }
}
