/*
 * Static helpers used across the app: unit conversions, background and icon lookup by the
 * forecast's icon text, date formatting, settings read from preferences, system state checks, JSON
 * parsing and widget refresh. Most methods keep no state. The one shared state is loadingDialog,
 * which showLoading and hideLoading keep to a single dialog at a time. Weather and address changes
 * reach the home screen through updateAllWidgets, which both notify methods call.
 */
package com.elvivan.weather.forecast.hourly.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.location.Geometry;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.service.LockScreen;
import com.elvivan.weather.forecast.hourly.widgets.WidgetProvider;
import com.elvivan.weather.forecast.hourly.widgets.WidgetProviderTrans;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherUtils {

    /**
     * Only showLoading sets it and hideLoading clears it; keeping it lets a later call dismiss the
     * dialog an earlier call showed.
     */
    private static MaterialDialog loadingDialog;

    public static void addFragment(FragmentManager fm, String tag, Fragment fragment, int containerId) {
        // replace removes any fragment already in the container, and commit applies the change
        // later on the main thread; commit throws if the activity has already saved its state.
        fm.beginTransaction().replace(containerId, fragment, tag).commit();
    }

    public static String buildAddressId(double lat, double lng) {
        // For example, 10.5 and 20.25 give "10.5,20.25".
        return String.valueOf(lat) + "," + String.valueOf(lng);
    }

    // The current location has no coordinates until it is found, and so no id
    public static String buildAddressId(Address address) {
        Geometry geometry = address.getGeometry();
        return geometry == null ? "" : buildAddressId(geometry.getLocation().getLat(), geometry.getLocation().getLng());
    }

    public static double celsiusToFahrenheit(double celsius) {
        // For example, 20 °C gives 20 * 9 / 5 + 32 = 68 °F; fahrenheitToCelsius turns 68 back into
        // 20.
        return celsius * 9 / 5 + 32;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static MaterialDialog createLoadingDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.alert_loading_data)
                .cancelable(false)
                .build();
    }

    public static String createSearchKey(String text) {
        // toLowerCase uses the device locale, so the same text can give different keys in
        // different locales, for example "I" in Turkish; " Paris " gives "paris".
        return text.trim().toLowerCase();
    }

    public static String formatDate(long ms, String timezoneId, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // The device zone is used when the id is null or unknown.
        TimeZone zone = TimeZone.getDefault();
        if (timezoneId != null) {
            TimeZone byId = TimeZone.getTimeZone(timezoneId);
            // getTimeZone answers GMT for an unknown id
            if (byId.getID().equals(timezoneId)) {
                // Also rejects ids that Java rewrites: "GMT+7" comes back as "GMT+07:00", so the
                // device zone is kept.
                zone = byId;
            }
        }
        format.setTimeZone(zone);
        return format.format(new Date(ms));
    }

    public static String translateSummary(String summary, Context context) {
        // Returns the summary as given; only null changes, to empty text.
        return summary == null ? "" : summary;
    }

    public static String formatTemperature(long temperature) {
        return String.valueOf(temperature);
    }

    public static String getWindDirection(double bearing, Context context) {
        String[] directions = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // Brings any bearing, negative ones included, into the range 0 to 360: -90 gives 270.
        double degrees = (bearing % 360 + 360) % 360;
        // Each name covers 45° centred on it: 270 / 45 = 6 gives "W", and 350 / 45 ≈ 7.8 rounds to
        // 8, which % 8 wraps to "N".
        return directions[(int) Math.round(degrees / 45) % 8];
    }

    public static int getBackgroundResource(String icon) {
        // The null check must come first, because a switch on a null String throws
        // NullPointerException.
        if (icon == null) {
            return R.drawable.bg1;
        }
        // Some icons share a background, such as rain and sleet, and any text not listed falls
        // back to bg1.
        switch (icon) {
            case "clear-day":
                return R.drawable.clear_day_bg;
            case "clear-night":
                return R.drawable.clear_night_bg;
            case "rain":
            case "sleet":
                return R.drawable.rain_bg;
            case "snow":
                return R.drawable.snow_bg;
            case "cloudy":
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                return R.drawable.cloudy_bg;
            case "fog":
            case "wind":
                return R.drawable.fog_bg;
            default:
                return R.drawable.bg1;
        }
    }

    public static int getIconResource(String icon) {
        if (icon == null) {
            return R.drawable.ic_weather_unknown;
        }
        // Each known icon text has its own drawable; unknown text gives ic_weather_unknown, as
        // null does.
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain;
            case "snow":
                return R.drawable.ic_snow;
            case "sleet":
                return R.drawable.ic_sleet;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            case "cloudy":
                return R.drawable.ic_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            default:
                return R.drawable.ic_weather_unknown;
        }
    }

    public static boolean hasLockScreenPermission(Context context) {
        // Before Android 6.0 the overlay right is granted at install, so there is nothing to
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    public static void requestLockScreenPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // The answer comes back to the activity's onActivityResult with request code 1102; this
        // settings action exists only from Android 6.0.
        activity.startActivityForResult(intent, 1102);
    }

    public static void showLoading(Context context, String message) {
        try {
            // Dismisses any earlier dialog first, so only one dialog is referenced at a time.
            hideLoading();
            loadingDialog = new MaterialDialog.Builder(context)
                    .content(message)
                    .cancelable(false)
                    .build();
            // Showing can throw, for example when the activity's window is gone; the error is
            // swallowed and no dialog appears.
            loadingDialog.show();
        } catch (Exception ignored) {
        }
    }

    public static void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        // Cleared even when dismiss throws, so the next showLoading starts fresh.
        loadingDialog = null;
    }

    public static long hpaToMmHg(double hpa) {
        // 1 hPa is about 0.750062 mmHg, so 1013.25 hPa gives 760.0003, which rounds to 760.
        return Math.round(hpa * 0.750062);
    }

    public static boolean isPressureInMmHg(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_PRESSURE_MMHG", context);
    }

    public static double inchesToMillimeters(double inches) {
        // For example, 0.5 inch gives 12.7 mm.
        return inches * 25.4;
    }

    public static double mphToKmh(double mph) {
        // 10 mph gives 16.09344 km/h, and mphToMps turns the same 10 mph into 4.4704 m/s.
        return mph * 1.609344;
    }

    public static double mphToMps(double mph) {
        return mph * 0.44704;
    }

    public static boolean isWindSpeedInMps(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_WIND_SPEED_MPS", context);
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // By default the app's main process is named after its package, so a package name
                // matches it.
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isShowFullAddress(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_SHOW_FULL_ADDRESS", context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, with no cap on the list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void notifyAddressListChanged(Context context) {
        updateAllWidgets(context);
    }

    public static void notifyWeatherUpdated(Context context) {
        updateAllWidgets(context);
    }

    public static WeatherEntity parseWeatherEntity(String json) {
        // Empty or blank text and unparsable JSON both give null, so callers must check for null.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    // Stores the default units until the first-run settings are done.
    public static void prepareFirstLaunch(Context context) {
        com.elvivan.weather.forecast.hourly.models.Settings settings = new com.elvivan.weather.forecast.hourly.models.Settings();
        saveIfUnset("KEY_FORMAT_TIME_12H", settings.isTimeFormat12, context);
        saveIfUnset("KEY_KM_DISTANCE", settings.isDistanceKm, context);
        saveIfUnset("KEY_FAHRENHEIT_TEMPERATURE", settings.isTemperatureF, context);
    }

    private static void saveIfUnset(String key, boolean value, Context context) {
        // A key counts as unset when its stored text is empty, so choices the user has already
        // made are kept.
        if (PreferenceHelper.getStringKey(key, context).isEmpty()) {
            PreferenceHelper.saveBooleanSPR(key, value, context);
        }
    }

    // The stand-in server sends plain JSON, so the body is handed on as it is.
    public static String processResponse(String raw) {
        return raw;
    }

    public static void sizeDialogView(Context context, View view, int widthPercent, int height) {
        // Multiplying before dividing keeps precision: 1080 px at 90 percent gives 97200 / 100 =
        // 972.
        int width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view that has not been laid out may have no params, so new ones are made.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    public static void stopLockScreen(Context context) {
        // Stopping a service that is not running does nothing.
        context.stopService(new Intent(context, LockScreen.class));
    }

    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Class<?>[] providers = {WidgetProvider.class, WidgetProviderTrans.class};
        for (Class<?> provider : providers) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            // Providers with no widgets on screen are skipped, so no broadcast is sent for them.
            if (ids.length > 0) {
                Intent intent = new Intent(context, provider);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                // The explicit intent reaches only this provider, whose update handler receives
                // the ids.
                context.sendBroadcast(intent);
            }
        }
    }
}
