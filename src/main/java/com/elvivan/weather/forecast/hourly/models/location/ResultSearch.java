/*
 * Serializable search reply: a list of Address results and a status, which has no getter.
 */
package com.elvivan.weather.forecast.hourly.models.location;

import java.io.Serializable;
import java.util.List;

public class ResultSearch implements Serializable {
    private List<Address> results;
    private String status;

    public ResultSearch() {
    }

    public List<Address> getResults() {
        return results;
    }
}
