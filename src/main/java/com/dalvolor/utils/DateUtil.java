/*
 * Formats a date as year-month-day with 24-hour time in the default locale, using a new formatter
 * on each call.
 */
package com.dalvolor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** e.g. "2017-07-14 10:40". */
    public static String format2t(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
