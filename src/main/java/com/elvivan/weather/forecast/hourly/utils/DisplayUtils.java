/*
 * Gives the screen and action bar sizes in pixels, read from the current theme and the display
 * metrics.
 */
package com.elvivan.weather.forecast.hourly.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // Returns 0 when the theme defines no action bar size; the attribute is a dimension,
        // converted to pixels for this display's density.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
