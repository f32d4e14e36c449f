/*
 * Debug-level logging under the single tag LogUtils for every caller.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

public class LogUtils {

    public static void print(String msg) {
        Log.d("LogUtils", msg);
    }
}
