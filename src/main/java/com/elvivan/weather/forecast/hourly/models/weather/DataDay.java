/*
 * One day of the forecast and one element of Daily's list, filled by Gson in the same way as
 * Currently: private fields are matched to JSON keys by name and exposed only through getters.
 * Unlike Currently, it holds sunrise and sunset times and a minimum and a maximum temperature in
 * place of a single reading, with an apparent maximum but no apparent minimum. A key missing from
 * the JSON leaves its number at 0 and its text null, and a reader cannot tell that 0 from a real
 * zero.
 */
package com.elvivan.weather.forecast.hourly.models.weather;

import java.io.Serializable;

public class DataDay implements Serializable {
    private long time, sunriseTime, sunsetTime;
    private String summary, icon, precipType;
    private double temperatureMin, temperatureMax, apparentTemperatureMax, dewPoint, humidity, cloudCover, pressure, windSpeed, windBearing, precipIntensity, precipProbability;
    private int uvIndex;

    public DataDay() {
    }

    public long getTime() {
        return time;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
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

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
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
