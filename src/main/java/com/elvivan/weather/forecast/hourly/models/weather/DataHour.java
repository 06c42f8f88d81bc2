package com.elvivan.weather.forecast.hourly.models.weather;

// One hour of the forecast: the same fields as the current conditions.
public class DataHour extends Currently {
}
