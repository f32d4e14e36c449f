package com.torrelin.baselib.utils;

import com.torrelin.baselib.LocalFileManager;

import java.io.File;

public class CommonUtil {
    /** Free bytes on the storage holding the local media folder. */
    public static long getSDFreeSize_forByte() {
        return new File(LocalFileManager.getInstance().getMediaDir()).getUsableSpace();
    }
}
