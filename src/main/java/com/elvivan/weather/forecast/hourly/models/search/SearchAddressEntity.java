/*
 * A place from an address search: its name, country and coordinates, held in public fields.
 */
package com.elvivan.weather.forecast.hourly.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String address_name, country_name;
    public double latitude, longitude;

    public SearchAddressEntity() {
    }
}
