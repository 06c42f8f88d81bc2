package com.elvivan.weather.forecast.hourly.weather;

/**
 * Lock screen actions asked for by its pages.
 */
public interface ClickHandler {
    void dismissLockScreen();

    void requestDisallowIntercept();
}
