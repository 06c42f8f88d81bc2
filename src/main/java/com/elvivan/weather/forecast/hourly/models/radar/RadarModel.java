/*
 * Serializable minimum and maximum temperature pair; both are 0 after the empty constructor.
 */
package com.elvivan.weather.forecast.hourly.models.radar;

import java.io.Serializable;

public class RadarModel implements Serializable {
    public int minTemperature, maxTemperature;

    public RadarModel() {
    }

    public RadarModel(int min, int max) {
        this.minTemperature = min;
        this.maxTemperature = max;
    }
}
