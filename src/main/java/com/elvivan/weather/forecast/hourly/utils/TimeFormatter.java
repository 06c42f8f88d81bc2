/*
 * Turns epoch milliseconds into text with SimpleDateFormat. The methods that take an offset all
 * end in the first formatTime, while formatToday and getDateText use the device's own zone.
 */
package com.elvivan.weather.forecast.hourly.utils;

import android.content.Context;

import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Time texts in a zone given by its UTC offset in milliseconds (DST included).
 */
public class TimeFormatter {

    public static String formatTime(long ms, int offsetMs, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Uses a fixed-offset zone: ms 0 with offset 3600000 and the pattern "HH:mm" gives
        // "01:00".
        format.setTimeZone(new SimpleTimeZone(offsetMs, ""));
        return format.format(new Date(ms));
    }

    public static String formatTime(long ms, int offsetMs, Context context) {
        // parseBoolean is true only for "true" in any letter case, so a missing or different value
        // means 24-hour time.
        boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        // Removing dots turns a day-half marker written "a.m." into "am".
        return formatTime(ms, offsetMs, is12h ? "hh:mm a" : "HH:mm").replace(".", "");
    }

    public static String formatDate(long ms, int offsetMs, Context context) {
        return formatTime(ms, offsetMs, "MMM dd");
    }

    public static String formatNow(int offsetMs, String pattern) {
        return formatTime(System.currentTimeMillis(), offsetMs, pattern);
    }

    public static String formatToday(Context context, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String getDateText(Context context) {
        return formatToday(context, "dd/MM/yyyy");
    }
}
