/*
 * Current weather conditions, read from the forecast JSON by Gson when
 * WeatherUtils.parseWeatherEntity builds a WeatherEntity. Gson fills the private fields by
 * reflection and matches them to JSON keys by name, so renaming a field leaves its key unread and
 * the field stays at 0 or null. There are only getters, so callers can read the values but never
 * change them. DataHour extends this class, so each hourly entry carries the same fields.
 */
package com.elvivan.weather.forecast.hourly.models.weather;

import java.io.Serializable;

public class Currently implements Serializable {
    private long time;
    private String summary, icon, precipType;
    private double temperature, apparentTemperature, dewPoint, humidity, cloudCover, pressure, windSpeed, windBearing, precipIntensity, precipProbability;
    private int uvIndex;

    public Currently() {
    }

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPrecipProbability() {
        return precipProbability;
    }

    public int getUvIndex() {
        return uvIndex;
    }
}
