/*
 * Handles an hourly alarm intent on an IntentService worker thread. Within the first five minutes
 * of the requested hour it posts a notification with the current temperature and summary for the
 * user's chosen place. loadWeather picks the address and shows cached weather at once, and it asks
 * WeatherRequester for fresh data only when the cache is older than 15 minutes and a network is
 * available. The reply arrives in onSuccess, which redraws the notification and stores the data.
 * The fields carry the address and weather between these steps.
 */
package com.elvivan.weather.forecast.hourly.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.elvivan.weather.forecast.hourly.MainActivity;
import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;
import com.elvivan.weather.forecast.hourly.database.ApplicationModules;
import com.elvivan.weather.forecast.hourly.database.Preference;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.models.location.Address;
import com.elvivan.weather.forecast.hourly.models.weather.Currently;
import com.elvivan.weather.forecast.hourly.models.weather.WeatherEntity;
import com.elvivan.weather.forecast.hourly.network.WeatherRequester;
import com.elvivan.weather.forecast.hourly.network.RequestListener;
import com.elvivan.weather.forecast.hourly.network.RequestType;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestListener {

    /**
     * loadWeather resets this to null on each run and then sets it to the chosen address.
     * onSuccess uses it to key the saved weather and skips saving while it is null.
     */
    private Address savedAddress = new Address();
    private WeatherEntity weather;
    private String formattedAddress;

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hourOfDay = intent.getExtras().getInt("HOUR_OF_DAY");
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));
            DebugLog.loge("hour: " + hourOfDay);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);
            // For example, with HOUR_OF_DAY 7, a run at 07:03 loads weather, while a run at 07:06
            // or 08:00 does nothing. Hours come from the "HH" pattern, so they are on the 24-hour
            // clock.
            if (hourOfDay == currentHour && currentMinutes <= 5) {
                loadWeather();
            }
        }
    }

    private void showNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String contentText = "";
        if (this.weather != null) {
            Currently currently = this.weather.getCurrently();
            // Builds the Celsius text first. It is replaced by the unconverted rounded value only
            // when KEY_FAHRENHEIT_TEMPERATURE is stored as the string "true" in any letter case.
            contentText = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
                contentText = Math.round(currently.getTemperature()) + "°F (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            }
            int id_icon = WeatherUtils.getIconResource(currently.getIcon());

            // FLAG_CANCEL_CURRENT replaces the earlier PendingIntent for request code 0. The fixed
            // id 1100 makes each call update the same notification, which is the id loadWeather
            // cancels when no address exists.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                            .setContentTitle(formattedAddress)
                            .setContentText(contentText)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setSmallIcon(id_icon);
            // Gets an instance of the NotificationManager service
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            notificationManager.notify(1100, mBuilder.build());
        }
    }

    private void loadWeather() {
        Address address = null;
        // When the current-location setting is on, the stored address object is used; otherwise
        // the first saved address is used. With neither, the notification is removed. An address
        // without coordinates just returns and leaves any existing notification in place.
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type type = new TypeToken<Address>() {
        }.getType();
        savedAddress = null;
        if (isCurrentLocation) {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
            savedAddress = address;
        } else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
            address = Preference.getAddressList(this).get(0);
            savedAddress = address;
        }
        if (address == null) {
            NotificationManagerCompat.from(this).cancel(1100);
        }
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
            return;
        }
        formattedAddress = address.getFormatted_address();
        double lat = address.getGeometry().getLocation().getLat();
        double lng = address.getGeometry().getLocation().getLng();
        // Shows cached data before any network check. 15 * 60 * 1000 = 900000 ms is the age below
        // which no refresh is requested.
        weather = ApplicationModules.getInstants().getWeatherData(this, lat, lng);
        showNotification();
        if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 15 * 60 * 1000) {
            DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            return;
        }
        if (WeatherUtils.isNetworkAvailable(this)) {
            WeatherRequester weatherRequester = new WeatherRequester(RequestType.NOTIFI_WEATHER, this);
            weatherRequester.getWeatherData(lat, lng, 0);
        }
    }

    /**
     * Errors from both callbacks are ignored, so any notification already posted from cached data
     * stays as it is.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extraInfo) {
        // Shows the parsed weather first. It then stamps the current time so loadWeather's
        // 15-minute check treats the data as fresh, and saves it under the address's coordinates
        // as strings.
        if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
            weather = WeatherUtils.parseWeatherEntity(response);
            showNotification();
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                if (savedAddress != null) {
                    weather.setAddressFormatted(savedAddress.getFormatted_address());
                    String lat = String.valueOf(savedAddress.getGeometry().getLocation().getLat());
                    String lng = String.valueOf(savedAddress.getGeometry().getLocation().getLng());
                    ApplicationModules.getInstants().saveWeatherData(this, lat, lng, weather);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int errorCode, String errorMessage) {

    }
}
