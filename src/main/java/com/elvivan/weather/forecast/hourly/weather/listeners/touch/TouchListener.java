/*
 * SettingEvent calls onTouchChanged when the temperature unit setting changes.
 */
package com.elvivan.weather.forecast.hourly.weather.listeners.touch;

public interface TouchListener {
    void onTouchChanged();
}
