package com.torrelin.baselib.base;

/** isShow is true while a dialog that other prompts must not cover is on screen. */
public class BaseSyncDialog {
    public static boolean isShow;
}
