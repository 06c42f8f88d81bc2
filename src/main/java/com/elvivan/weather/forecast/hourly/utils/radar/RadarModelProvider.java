/*
 * Builds the temperature legend as a new list of RadarModel bands on every call.
 */
package com.elvivan.weather.forecast.hourly.utils.radar;

import com.elvivan.weather.forecast.hourly.models.radar.RadarModel;

import java.util.ArrayList;
import java.util.List;

public class RadarModelProvider {

    // The temperature legend: 30 bands of 3 °C, from -40..-37 upward.
    public static List<RadarModel> getRadarModels() {
        List<RadarModel> models = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            // Band i runs from -40+3i to -37+3i, so the last band, i=29, covers 47 to 50.
            models.add(new RadarModel(-40 + i * 3, -37 + i * 3));
        }
        return models;
    }
}
