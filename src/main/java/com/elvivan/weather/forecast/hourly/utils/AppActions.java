/*
 * Sends the user to the app store to rate the app, to see the publisher's apps or to get the pro
 * version, or opens a share sheet with the store link. Each action goes through start, which works
 * from any context and drops the action when no app can handle it.
 */
package com.elvivan.weather.forecast.hourly.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.utility.DebugLog;

public class AppActions {

    public static void rateApp(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        start(context, intent);
    }

    public static void openMoreApps(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + WeatherConstants.PUBLISHER)));
    }

    public static void openProVersion(Context context) {
        // The pro version's id is this app's package name plus ".pro", so "a.b" becomes "a.b.pro".
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName() + ".pro")));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // An activity started from a context that is not an Activity, such as a service or the
            // application, needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }
}
