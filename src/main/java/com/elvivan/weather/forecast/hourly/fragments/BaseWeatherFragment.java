/*
 * Hosts the weather callbacks and user preferences that the hourly fragments share. The fragment
 * registers with three static event sources in WeatherConstants during onCreate and leaves them in
 * onDestroy, so it only gets touch, location and dismiss events in between. The network, error and
 * change callbacks have empty bodies here, and subclasses override the ones they need. The unit
 * and time-format getters read string preferences through the context that getContext returns.
 */
package com.elvivan.weather.forecast.hourly.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elvivan.weather.forecast.hourly.MainActivity;
import com.elvivan.weather.forecast.hourly.activities.BaseActivity;
import com.elvivan.weather.forecast.hourly.database.PreferenceHelper;
import com.elvivan.weather.forecast.hourly.network.RequestListener;
import com.elvivan.weather.forecast.hourly.network.RequestType;
import com.elvivan.weather.forecast.hourly.weather.WeatherConstants;
import com.elvivan.weather.forecast.hourly.weather.WeatherPresenter;
import com.elvivan.weather.forecast.hourly.weather.events.dismiss.DismissListener;
import com.elvivan.weather.forecast.hourly.weather.events.location.LocationChangeListener;
import com.elvivan.weather.forecast.hourly.weather.events.touch.TouchListener;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, RequestListener, TouchListener, LocationChangeListener, DismissListener {

    /**
     * Set once in the constructor from the static instance, so each fragment keeps the
     * MainActivity instance that existed when the fragment was built.
     */
    public MainActivity mainActivity;
    private WeatherPresenter weatherPresenter;

    public BaseWeatherFragment() {
        mainActivity = MainActivity.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weatherPresenter = new WeatherPresenter(this);
        // Register this fragment for change notifications
        WeatherConstants.touchEvents.addListener(this);
        // The matching removeListener calls in onDestroy end these registrations.
        WeatherConstants.locationEvents.addListener(this);
        WeatherConstants.dismissEvents.addListener(this);
    }

    @Override
    public void onDestroy() {
        WeatherConstants.touchEvents.removeListener(this);
        WeatherConstants.locationEvents.removeListener(this);
        WeatherConstants.dismissEvents.removeListener(this);
        super.onDestroy();
    }

    /**
     * Empty default; a subclass that overrides it can still call super without effect.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String dateCode) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onError(RequestType requestType, int code, String error) {

    }

    @Override
    public Context getContext() {
        // Returns the static BaseActivity instance, not the activity this fragment is attached to.
        return BaseActivity.getInstance();
    }

    @Override
    public void onUnitsChanged() {

    }

    @Override
    public void onTimeFormatChanged() {

    }

    @Override
    public void onLocationChanged() {

    }

    @Override
    public void onWeatherRefresh() {

    }

    public boolean isTimeFormat12h() {
        // Boolean.parseBoolean gives true only for "true" in any case, so a missing or other
        // stored value gives false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getContext()));
    }

    public boolean isFahrenheitTemperature() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getContext()));
    }

    public boolean isKmDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getContext()));
    }


    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" before it reaches the
        // toast.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }
}
