package com.logan.camera.data;

/** Metadata of a downloaded video: name, size in bytes, creation time, length in s, frame size. */
public class MediaInfoData {
    private String filename;
    private long filesize;
    private String createtime;
    private long filetime;
    private int width;
    private int height;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setFiletime(long filetime) {
        this.filetime = filetime;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
