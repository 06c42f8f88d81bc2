/*
 * Serializable pair of temperature and speed settings kept as text, with an empty constructor for
 * deserialization.
 */
package com.elvivan.weather.forecast.hourly.models;

import java.io.Serializable;

public class AppSettings implements Serializable {
    public String temperature;
    public String speed;

    public AppSettings() {
    }

    public AppSettings(String temperature, String speed) {
        this.temperature = temperature;
        this.speed = speed;
    }
}
