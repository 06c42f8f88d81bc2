/*
 * Holds the forecast's list of days, which Gson reads from the key data; it is null if that key is
 * missing.
 */
package com.elvivan.weather.forecast.hourly.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Daily implements Serializable {
    private ArrayList<DataDay> data;

    public Daily() {
    }

    public ArrayList<DataDay> getData() {
        return data;
    }
}
