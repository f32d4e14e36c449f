package com.valdelix.baselibrary.model;

/** Where a capture is saved. */
public class MediaSave {
    private final String dir;

    public MediaSave(String dir) {
        this.dir = dir;
    }

    public String getDir() {
        return dir;
    }
}
