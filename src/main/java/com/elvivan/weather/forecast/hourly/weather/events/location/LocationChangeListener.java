/*
 * SettingEvent reaches this for the KEY_KM_DISTANCE key through locationEvents.
 */
package com.elvivan.weather.forecast.hourly.weather.events.location;

/**
 * Distance units changed.
 */
public interface LocationChangeListener {
    void onLocationChanged();
}
