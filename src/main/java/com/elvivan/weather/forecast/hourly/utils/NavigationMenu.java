/*
 * The three destinations of the app's navigation menu, as an enum.
 */
package com.elvivan.weather.forecast.hourly.utils;

public class NavigationMenu {

    public enum NavigationItem {
        HOME, MANAGER_LOCATION, WEATHER_FORECAST
    }
}
