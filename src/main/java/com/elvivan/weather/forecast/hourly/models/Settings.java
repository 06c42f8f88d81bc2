/*
 * Serializable set of display and notification flags; isDistanceKm starts true and all others
 * start false.
 */
package com.elvivan.weather.forecast.hourly.models;

import java.io.Serializable;

public class Settings implements Serializable {
    public boolean isTemperatureF, isDistanceKm = true, isTimeFormat12, isLockScreen, isDailyNotification, isOngoingNotification;

    public Settings() {
    }
}
