/*
 * SettingEvent calls these on temperature unit and time format changes. updateTimeText does
 * nothing unless overridden.
 */
package com.elvivan.weather.forecast.hourly.weather.events.touch;

public interface TouchListener {
    void onUnitsChanged();

    void onTimeFormatChanged();

    default void updateTimeText() {
    }
}
