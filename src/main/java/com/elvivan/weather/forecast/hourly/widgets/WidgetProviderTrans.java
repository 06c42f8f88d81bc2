/*
 * Draws an app widget with the current weather for its selected address, and handles the widget's
 * next, previous and refresh taps. onUpdate loads the time and unit preferences into fields, then
 * renders each widget through updateWidget. updateWidget asks the navigator for the address, reads
 * cached weather, shows the entry for the current hour and starts the refresh service when data is
 * absent or older than 30 minutes. Button taps come back to this same receiver as broadcasts
 * carrying an action extra, and onReceive hands them to the navigator or starts a refresh.
 * Subclasses can supply another layout and service through the two protected getters.
 */
package com.elvivan.weather.forecast.hourly.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.activities.SettingActivity;
import com.elvivan.weather.forecast.hourly.utils.TimeFormatter;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.weather.DataHour;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.service.WidgetTransService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class WidgetProviderTrans extends AppWidgetProvider {
    /**
     * These defaults apply until loadPreferences runs, which only onUpdate calls, so views built
     * on any other path use 12h and Celsius.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    private String distanceUnit = "Kmh";
    private int addressCount = 0;

    private WidgetAddressNavigator navigator;


    /**
     * The stored position goes through selectAddress, which clamps and re-saves it, so each redraw
     * also repairs a stale index. A null address switches to the empty layout.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        if (navigator == null)
            navigator = new WidgetAddressNavigator();
        Address address = navigator.selectAddress(context, WidgetStateStore.getWidgetAddressPosition(context, appWidgetId), appWidgetId);
        RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetLayout());
        if (address == null) {
            views = createEmptyViews(context, appWidgetId);
        } else {
            boolean forceUpdate = false;
            String addressId = WeatherUtils.buildAddressId(address);
            WeatherEntity weatherEntity = navigator.getWeather(context, addressId);
            // get time & day
            String day = TimeFormatter.formatToday(context, "EEE") + " " + TimeFormatter.getDateText(context);
            // Device offset in milliseconds including daylight saving; a raw +7h zone gives
            // 25,200,000 ms.
            int timezone = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timezone = timezone + TimeZone.getDefault().getDSTSavings();
            }
            String timeLocal = TimeFormatter.formatNow(timezone, "HH:mm");
            views.setTextViewText(R.id.tv_date_time, timeFormat.equals("12h") ? TimeFormatter.formatNow(timezone, "hh:mm a") : timeLocal);
            views.setTextViewText(R.id.tv_day_widget, day);
            views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());

            // get data weather
            if (weatherEntity != null) {
                int offsetTimeZone;
                try {
                    // The stored offset is in hours, so "5.5" becomes 5.5 × 3600 × 1000 =
                    // 19,800,000 ms; a parse failure is logged and counts as 0.
                    offsetTimeZone = (int) (Float.parseFloat(weatherEntity.getOffset()) * 3600 * 1000);
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                    offsetTimeZone = 0;
                }
                // the device time zone is always used
                if (offsetTimeZone != timezone) {
                    offsetTimeZone = timezone;
                }

                String timeLocal1 = TimeFormatter.formatNow(offsetTimeZone, "HH:mm");
                if (timeFormat.equals("12h")) {
                    timeLocal1 = TimeFormatter.formatNow(offsetTimeZone, "hh:mm a");
                }
                // Times are compared as yyMMddHH keys, so two times match when they fall in the
                // same hour. The weather timestamps are in seconds, hence the × 1000.
                String yymmddHHNow = TimeFormatter.formatNow(offsetTimeZone, "yyMMddHH");
                String yymmddCurrent = TimeFormatter.formatTime(weatherEntity.getCurrently().getTime() * 1000L, offsetTimeZone, "yyMMddHH");

                // If the "currently" block is not from this hour, or its key could not be built,
                // the hourly list is searched for an entry from this hour instead.
                if ((yymmddCurrent == null) || (yymmddCurrent != null && !yymmddHHNow.equals(yymmddCurrent))) {
                    List<DataHour> dataHours = new ArrayList<>();
                    dataHours = weatherEntity.getHourly().getData();
                    boolean isExit = false;
                    DataHour datum = null;
                    // Linear scan that stops at the first entry from this hour and leaves it in
                    // datum; null entries are skipped.
                    for (int i = 0; i < dataHours.size(); i++) {
                        datum = dataHours.get(i);
                        if (datum != null) {
                            yymmddCurrent = TimeFormatter.formatTime(datum.getTime() * 1000L, offsetTimeZone, "yyMMddHH");
                            if (yymmddHHNow.equals(yymmddCurrent)) {
                                isExit = true;
                                break;
                            }
                        }
                    }
                    // When an hourly match exists it is shown, and a refresh starts only if the
                    // cache is at least 30 minutes (1,800,000 ms) old. With no match the data is
                    // treated as outdated: only time, day and address are set and a refresh is
                    // requested.
                    if (isExit) {
                        views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                        views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(datum.getSummary(), context));
                        views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(datum.getIcon()));
                        if (temperatureUnit.equals("C")) {
                            // Stored temperatures are Fahrenheit. For Celsius the value is rounded
                            // before and after conversion, so 71.6 becomes 72 before it is
                            // converted.
                            views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(datum.getTemperature()))));
                            views.setTextViewText(R.id.tv_temperature_type, "O C");
                        } else {
                            views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(datum.getTemperature()));
                            views.setTextViewText(R.id.tv_temperature_type, "O F");
                        }
                        Bitmap bmAPI = null;
                        views.setImageViewBitmap(R.id.iv_background_widget, bmAPI);
                        // widget update data
                        if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 30 * 60 * 1000)
                            startRefreshService(context, address);
                    } else {
                        startRefreshService(context, address);
                    }
                } else {
                    // The "currently" block is from this hour, so it is shown directly and no
                    // staleness check or refresh happens on this path.
                    views.setTextViewText(R.id.tv_address_widget, address.getFormatted_address());
                    views.setTextViewText(R.id.tv_summary_widget, WeatherUtils.translateSummary(weatherEntity.getCurrently().getSummary(), context));
                    views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(weatherEntity.getCurrently().getIcon()));
                    if (temperatureUnit.equals("C")) {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(weatherEntity.getCurrently().getTemperature()))));
                        views.setTextViewText(R.id.tv_temperature_type, "O C");
                    } else {
                        views.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(weatherEntity.getCurrently().getTemperature()));
                        views.setTextViewText(R.id.tv_temperature_type, "O F");
                    }
                    Bitmap bmAPI = null;
                    views.setImageViewBitmap(R.id.iv_background_widget, bmAPI);
                }
            } else {
                // refresh widget api request
                if (!WidgetStateStore.loadingAddressIds.contains(addressId)) {
                    startRefreshService(context, address);
                    forceUpdate = true;
                }
                views.setTextViewText(R.id.tv_address_widget, "--");
                views.setTextViewText(R.id.tv_summary_widget, "--");
                views.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getIconResource(""));
                views.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(""));
                views.setTextViewText(R.id.tv_temperature_widget, "");
                views.setTextViewText(R.id.tv_temperature_type, "");
            }

            // Create an intent for the button, then pass it to the button's OnClickListener
            PendingIntent pendingIntentNext = createBroadcastIntent(context, appWidgetId, "WIDGET_NEXT");
            PendingIntent pendingIntentPrevious = createBroadcastIntent(context, appWidgetId, "WIDGET_PREVIOUS");
            PendingIntent pendingIntentRefresh = createBroadcastIntent(context, appWidgetId, "WIDGET_REFRESH");

            views.setOnClickPendingIntent(R.id.iv_next_widget, pendingIntentNext);
            views.setOnClickPendingIntent(R.id.iv_previous_widget, pendingIntentPrevious);
            views.setOnClickPendingIntent(R.id.iv_refresh_widget, pendingIntentRefresh);
            DebugLog.loge("isWidgetRefreshing: " + WidgetStateStore.isWidgetRefreshing(appWidgetId));
            // check state refresh, loading
            if (WidgetStateStore.isWidgetRefreshing(appWidgetId)) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
            }
            if (forceUpdate) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            Intent it = new Intent(context, SettingActivity.class);
            // A per-widget action keeps the PendingIntents of different widgets distinct, because
            // they all use request code 0 and Intent matching compares actions but not extras.
            it.setAction("" + appWidgetId);
            it.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the location
            // text stays current on each redraw.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.ll_widget, pendingIntent);
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }


    protected int getWidgetLayout() {
        return R.layout.view_widget_trans;
    }

    protected Class<?> getServiceClass() {
        return WidgetTransService.class;
    }

    /**
     * Each preference is stored as a string and read with Boolean.parseBoolean. Any value other
     * than "true", including a missing key, gives 24h, Celsius and Mph.
     */
    public void loadPreferences(Context context) {
        String value = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context);

        boolean enabled = Boolean.parseBoolean(value);
        if (enabled)
            timeFormat = "12h";
        else
            timeFormat = "24h";

        value = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context);
        enabled = Boolean.parseBoolean(value);
        if (enabled)
            temperatureUnit = "F";
        else
            temperatureUnit = "C";

        value = PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context);
        enabled = Boolean.parseBoolean(value);
        if (enabled)
            distanceUnit = "Kmh";
        else
            distanceUnit = "Mph";
    }

    /**
     * Layout used when there are no addresses. The time comes from UtilsLib using the device
     * clock, and a tap opens settings with the widget id as an extra.
     */
    public RemoteViews createEmptyViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        views.setTextViewText(R.id.tv_day_widget_empty, TimeFormatter.formatToday(context, "EEE") + " " + TimeFormatter.getDateText(context));
        if (timeFormat.equals("12h")) {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            views.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        // Create an Intent to launch activity
        Intent it = new Intent(context, SettingActivity.class);
        it.setAction("" + appWidgetId);
        it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.ll_widget_empty, pendingIntent);
        return views;
    }

    /**
     * The broadcast targets getClass(), so a subclass receives its own taps. The action string is,
     * for example, "WIDGET_NEXT42" for widget 42 so PendingIntents stay separate, while the plain
     * action name travels in the extra that onReceive reads.
     */
    private PendingIntent createBroadcastIntent(Context context, int appWidgetId, String widgetAction) {
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.elvivan.weather.forecast.hourlyWIDGET_ACTION", widgetAction);

        intent.setAction(widgetAction + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The address travels as an intent extra, so the receiving service gets the whole address
     * rather than an id.
     */
    public void startRefreshService(Context context, Address address) {
        Intent serviceIntent = new Intent(context, getServiceClass());
        serviceIntent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        serviceIntent.putExtra("ADDRESS_ENTITY", address);
        context.startService(serviceIntent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Starts the service when the first widget of this provider is placed; any failure from
        // startService is logged and not propagated.
        try {
            context.startService(new Intent(context, getServiceClass()));
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void onDisabled(Context context) {
        try {
            // Clears when the last widget is removed: the persisted per-widget JSON and the
            // in-memory maps are wiped, and the service is stopped if it is running.
            WidgetStateStore.clearStorage(context);
            boolean isRun = WeatherUtils.isServiceRunning(context, getServiceClass());
            if (isRun) {
                context.stopService(new Intent(context, getServiceClass()));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
        super.onDisabled(context);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        addressCount = ApplicationModules.getAddressList(context).size();
        // Preferences are loaded once before the loop so every widget in this update uses the same
        // units and time format.
        loadPreferences(context);
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            // Exceptions are swallowed per widget so one failing widget does not stop the rest;
            // that widget keeps its previous views.
            try {
                updateWidget(context, appWidgetManager, appWidgetId);
            } catch (Exception ex) {
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches standard widget broadcasts, such as update to onUpdate. Button
        // broadcasts carry custom actions, so only the code below reacts to them.
        super.onReceive(context, intent);
        if (intent != null) {
            // Stays -1 when the broadcast has no widget id extra, and the store then finds no
            // entry for it.
            int appWidgetId = -1;
            String widgetAction = "";
            if (intent.getExtras() != null) {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("com.elvivan.weather.forecast.hourlyWIDGET_ACTION")) {
                    widgetAction = String.valueOf(extras.getString("com.elvivan.weather.forecast.hourlyWIDGET_ACTION", ""));
                }
                if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                }
            }
            if (!widgetAction.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + widgetAction);
                if (navigator == null)
                    navigator = new WidgetAddressNavigator();
                if (widgetAction.equals("WIDGET_NEXT")) {
                    navigator.nextAddress(context, appWidgetId);
                }
                if (widgetAction.equals("WIDGET_PREVIOUS")) {
                    navigator.previousAddress(context, appWidgetId);
                }
                if (widgetAction.equals("WIDGET_REFRESH")) {
                    // Refresh takes the widget's stored address id off the loading list and
                    // records it as refreshing. It redraws so the spinner appears, then starts the
                    // service for the matching address. With no stored entry the id is "", so no
                    // spinner shows and no address is found.
                    String addressId = WidgetStateStore.getWidgetAddressId(context, appWidgetId);
                    if (WidgetStateStore.loadingAddressIds.contains(addressId))
                        WidgetStateStore.loadingAddressIds.remove(addressId);
                    WidgetStateStore.setWidgetAddressId(appWidgetId, addressId);
                    WeatherUtils.updateAllWidgets(context);
                    Address address = findAddressByLocation(context, addressId);
                    if (address != null)
                        startRefreshService(context, address);
                }
            }
        }
    }


    /**
     * Reads the first two comma-separated fields of the id as latitude and longitude, then finds
     * the address whose location matches both by exact double equality. Entries that throw, for
     * example with no geometry, are skipped. The result is null when parsing fails or nothing
     * matches.
     */
    public Address findAddressByLocation(Context context, String addressId) {
        Address address = null;
        try {
            List<Address> addresses = ApplicationModules.getAddressList(context);
            String[] arr = addressId.split("\\,");
            double lat = Double.parseDouble(arr[0]);
            double lng = Double.parseDouble(arr[1]);
            for (int i = 0; i < addresses.size(); i++) {
                try {
                    if (addresses.get(i).getGeometry().getLocation().getLat() == lat
                            && addresses.get(i).getGeometry().getLocation().getLng() == lng) {
                        address = addresses.get(i);
                        break;
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return address;
    }
}
