/*
 * Serializable location record. Only country_code is public; city, country and the coordinates are
 * private, with getters and no setters, so they keep their defaults (null and 0.0) unless filled
 * reflectively.
 */
package com.elvivan.weather.forecast.hourly.models;

import java.io.Serializable;

public class LocationNetwork implements Serializable {
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public LocationNetwork() {
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
