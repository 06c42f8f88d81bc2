/*
 * Callback asking the implementer to refresh its weather data.
 */
package com.elvivan.weather.forecast.hourly.weather.events.dismiss;

public interface DismissListener {
    void onWeatherRefresh();
}
