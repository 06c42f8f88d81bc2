/*
 * Serializable reply holding a list of AddressLocation results and a status, which has no getter.
 */
package com.elvivan.weather.forecast.hourly.models.address;

import java.io.Serializable;
import java.util.List;

public class CurrentLocation implements Serializable {
    private List<AddressLocation> results;
    private String status;

    public CurrentLocation() {
    }

    public List<AddressLocation> getResults() {
        return results;
    }
}
