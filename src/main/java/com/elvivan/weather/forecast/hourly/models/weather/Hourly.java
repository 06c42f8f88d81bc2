/*
 * Holds the forecast's list of hours, which Gson reads from the key data; it is null if that key
 * is missing.
 */
package com.elvivan.weather.forecast.hourly.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Hourly implements Serializable {
    private ArrayList<DataHour> data;

    public Hourly() {
    }

    public ArrayList<DataHour> getData() {
        return data;
    }
}
