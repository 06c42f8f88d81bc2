/*
 * Serializable place with coordinates kept as text, plus a full and a short name.
 */
package com.elvivan.weather.forecast.hourly.models;

import java.io.Serializable;

public class GeoPlace implements Serializable {
    public String latitude, longitude, full_address_name, short_address_name;

    public GeoPlace() {
    }
}
