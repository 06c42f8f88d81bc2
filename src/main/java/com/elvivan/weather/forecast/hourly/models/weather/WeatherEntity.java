/*
 * Root of the parsed forecast: WeatherUtils.parseWeatherEntity hands the whole JSON body to Gson,
 * which fills the timezone, the offset and the current, hourly and daily parts. Only updatedTime
 * and addressFormatted have setters, so they are the only fields callers can change after parsing.
 * Because the class is Serializable, every type it holds must stay Serializable too.
 */
package com.elvivan.weather.forecast.hourly.models.weather;

import java.io.Serializable;

public class WeatherEntity implements Serializable {
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private long updatedTime;
    private String addressFormatted;

    public WeatherEntity() {
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
