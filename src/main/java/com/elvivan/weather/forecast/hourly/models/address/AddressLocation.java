/*
 * Serializable geocoding result: a list of address components and a formatted address that can be
 * read but not set in code.
 */
package com.elvivan.weather.forecast.hourly.models.address;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressLocation implements Serializable {
    public ArrayList<Components> address_components;
    private String formatted_address;

    public AddressLocation() {
    }

    public String getFormatted_address() {
        return formatted_address;
    }
}
