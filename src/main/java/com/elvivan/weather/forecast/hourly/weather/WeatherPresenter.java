/*
 * Wraps the BaseWeatherFragment passed to the constructor, which it holds for its own lifetime.
 */
package com.elvivan.weather.forecast.hourly.weather;

import com.elvivan.weather.forecast.hourly.fragments.BaseWeatherFragment;

public class WeatherPresenter {

    private final BaseWeatherFragment view;

    public WeatherPresenter(BaseWeatherFragment view) {
        this.view = view;
    }
}
