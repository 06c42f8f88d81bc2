/*
 * SettingEvent calls refreshTime when the time format setting changes.
 */
package com.elvivan.weather.forecast.hourly.weather.listener.touch;

public interface TouchListener {
    void refreshTime();
}
