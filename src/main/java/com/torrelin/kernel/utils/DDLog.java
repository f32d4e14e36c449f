package com.torrelin.kernel.utils;

/** The kernel's name for the base library's log. */
public class DDLog {

    public static void e(String tag, String msg) {
        com.torrelin.baselib.DDLog.e(tag, msg);
    }

    public static void e(String msg) {
        com.torrelin.baselib.DDLog.e(msg);
    }
}
