/*
 * Keeps a weather notification with id 1122 in step with the chosen place. Each intent runs
 * refreshWeather on the IntentService worker thread. It picks the place, shows any cached weather
 * at once through showNotification, and asks the network only when that cache is missing or at
 * least 15 minutes old. The reply comes back in onSuccess, which redraws the notification from the
 * new data, stamps it and stores it for the next run. The address, weather and formattedAddress
 * fields are written by refreshWeather and onSuccess and read by showNotification.
 */
package com.elvivan.weather.forecast.hourly.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.elvivan.weather.forecast.hourly.MainActivity;
import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.weather.Currently;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.network.RequestListener;
import com.elvivan.weather.forecast.hourly.network.RequestType;
import com.elvivan.weather.forecast.hourly.network.WeatherRequester;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class NotificationService extends IntentService implements Response.ErrorListener, RequestListener {

    /**
     * Set to null at the start of each refresh. onSuccess reads it to get the coordinates under
     * which the new result is stored.
     */
    private Address address = new Address();
    /**
     * The weather last loaded or received. While it is null, showNotification draws nothing.
     */
    private WeatherEntity weather;
    private String formattedAddress;

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        refreshWeather();
    }

    public void refreshWeather() {
        // With the current-location setting on, the saved device address is used. Otherwise the
        // first saved place is used, so with no saved places nothing is found.
        boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION",this);
        Type addressType = new TypeToken<Address>() {
        }.getType();
        address = null;
        if (currentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType,this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() > 0) {
                address = Preference.getAddressList(this).get(0);
            }
        }

        // With no place, notification 1122 is removed rather than left showing an old place.
        if (address == null) {
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(1122);
        }

        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress=address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lon = address.getGeometry().getLocation().getLng();
            weather = ApplicationModules.getInstants().getWeatherData(this,lat,lon);
            // Cached data is shown before its age is checked, so the notification appears even
            // when a network refresh follows.
            if(weather!=null){
                showNotification();
                // 15*60*1000 = 900000 ms. Data stamped less than 15 minutes ago ends the refresh
                // here, with no request.
                if (System.currentTimeMillis() - weather.getUpdatedTime() < 15*60* 1000) {
                    DebugLog.loge("\nUse data in DB" + " - Data updated: "+ UtilsLib.getDateTime(weather.getUpdatedTime(),"dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }

            // When offline, whatever notification was drawn from the cache stays as it is.
            boolean isConnected = WeatherUtils.isNetworkAvailable(this);
            if (isConnected) {

                WeatherRequester requester=new WeatherRequester(RequestType.NOTIFI_TEMP_WEATHER,this);
                // The reply is tagged NOTIFI_TEMP_WEATHER, which is the only type onSuccess acts
                // on.
                requester.getWeatherData(lat,lon,-1);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification() {

        // Turning the ongoing setting off cancels id 1122 even when weather is loaded.
        boolean ongoingNoti =PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING",this);
        if (!ongoingNoti) {
            final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.cancel(1122);
        }else if(weather!=null) {
            Currently currently = weather.getCurrently();
            String text;

            int temperature;
            // The setting is stored as text. Boolean.parseBoolean gives true only for "true" in
            // any case and false for null, so Celsius is the default.
            String fahrenheitPref = PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE",this);
            boolean fTemp = Boolean.parseBoolean(fahrenheitPref);
            // negative temperatures map to icon levels past the positive range
            if (fTemp) {
                // The reading is treated as Fahrenheit: it is only rounded here, while the other
                // branch converts it to Celsius.
                temperature = (int) Math.round(currently.getTemperature());
                text = temperature + "°F (" + WeatherUtils.translateSummary(currently.getSummary(),this) + ")";
                // Only the icon level is shifted, not the text. For example, -5°F shows as "-5°F"
                // but becomes level 140 - (-5) = 145. Readings of 0 and above keep their own value
                // as the level.
                if (-130 <= temperature && temperature <= -1) {
                    temperature = 140 - temperature;
                }
            } else {
                temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                text = temperature + "°C (" + WeatherUtils.translateSummary(currently.getSummary(),this) + ")";
                // For example, -3°C becomes level 63, while 3°C stays level 3. Values below -60
                // are passed on unchanged.
                if (-60 <= temperature && temperature <= -1) {
                    temperature = 60 - temperature;
                }
            }

            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
            Intent resultIntent = new Intent(this, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping opens MainActivity in a new task and clears any activities above it.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
            Notification.Builder builder = new Notification.Builder(this);

            if (fTemp) {
                int icon = R.drawable.temp_image_f;
                // The second argument sets the drawable level, which chooses the image the status
                // bar shows.
                builder.setSmallIcon(icon, temperature);
            } else {
                int icon = R.drawable.temp_image_c;
                builder.setSmallIcon(icon, temperature);
            }

            builder.setAutoCancel(true);
            builder.setContentIntent(resultPendingIntent);
            builder.setContent(remoteViews);
            // Setting it ongoing, together with FLAG_NO_CLEAR added after build, keeps the
            // notification from being swiped away or cleared with the others.
            builder.setOngoing(true);

            String time;
            time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            // The 12-hour setting is also read as text and changes "14:05" into "02:05 PM" style.
            if (is12HourFormat()) {
                time = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
            }
            remoteViews.setTextViewText(R.id.tv_temperature_second, text);
            remoteViews.setTextViewText(R.id.tv_address_second, formattedAddress);
            // The same resource, chosen from the condition code, fills both the large and the
            // small image view.
            remoteViews.setImageViewResource(R.id.iv_large_weather, WeatherUtils.getIconResource(currently.getIcon()));
            remoteViews.setImageViewResource(R.id.iv_small_weather, WeatherUtils.getIconResource(currently.getIcon()));
            remoteViews.setTextViewText(R.id.tv_time_system, time);

            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Reusing id 1122 replaces the previous notification instead of adding a second one.
            notificationManager.notify(1122, notification);
        }
    }

    public boolean is12HourFormat() {
        String format12hPref = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H",this);
        return Boolean.parseBoolean(format12hPref);
    }

    @Override
    public void onError(RequestType type, int errorCode, String extraInfo) {

    }

    @Override
    public void onSuccess(RequestType type, String result, String extraInfo) {
       if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            weather = WeatherUtils.parseWeatherEntity(result);
            // This runs before the null check. If parsing failed, weather is null and no
            // notification is posted, though the ongoing-off case still cancels.
            showNotification();
            if (weather != null) {
                // Stamped with the time it was received, so a refreshWeather run within the next
                // 15 minutes uses it from storage.
                weather.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weather.setAddressFormatted(address.getFormatted_address());
                    String lat=String.valueOf(address.getGeometry().getLocation().getLat());
                    String lon=String.valueOf(address.getGeometry().getLocation().getLng());
                    // Stored under the place's latitude and longitude written as text.
                    ApplicationModules.getInstants().saveWeatherData(this,lat,lon,weather);
                }
            }
        }
    }
}
