/*
 * SettingEvent also calls this when the distance unit setting changes.
 */
package com.elvivan.weather.forecast.hourly.weather.listeners.location;

public interface LocationChangeListener {
    void onLocationChanged();
}
