/*
 * Turns milliseconds since the epoch into year-month-day 24-hour text, using the default time zone
 * and locale.
 */
package com.torrelin.baselib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtil {
    public static String formatCreateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }
}
