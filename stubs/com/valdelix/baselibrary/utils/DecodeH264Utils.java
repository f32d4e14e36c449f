package com.valdelix.baselibrary.utils;

import android.app.Activity;

import com.fh.lib.Define;

/** Stand-in for the software H.264 decoder: the stand-in stream carries JPEG frames, passed on as is. */
public class DecodeH264Utils {
    private Define.YUVDataCallBackInterface callback;
    private Activity activity;

    public void setYUVDataCallBack(Define.YUVDataCallBackInterface callback) {
        this.callback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void decode(byte[] data) {
        if (activity.isFinishing()) return;
        callback.update(data);
    }
}
