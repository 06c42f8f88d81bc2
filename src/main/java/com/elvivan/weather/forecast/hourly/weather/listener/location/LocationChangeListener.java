package com.elvivan.weather.forecast.hourly.weather.listener.location;

/**
 * Distance units changed; the lock screen has nothing to redraw.
 */
public interface LocationChangeListener {
}
