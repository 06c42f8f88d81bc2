package com.elvivan.weather.forecast.hourly.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Despite its name, answers whether the app may post notifications.
 */
public class ImageCache {

    private final Context context;

    public ImageCache(Context context) {
        this.context = context;
    }

    public boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
