package com.torrelin.baselib.base;

import android.content.Context;

/** A dialog during which other prompts stay away: isShow is true while one is on screen. */
public class BaseSyncDialog extends BaseDialog {
    public static boolean isShow;

    public BaseSyncDialog(Context context) {
        super(context);
    }

    public BaseSyncDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isShow = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShow = false;
    }
}
