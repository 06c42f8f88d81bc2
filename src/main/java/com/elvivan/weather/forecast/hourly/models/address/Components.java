/*
 * Serializable address part: its long name and the list of type strings it carries.
 */
package com.elvivan.weather.forecast.hourly.models.address;

import java.io.Serializable;
import java.util.List;

public class Components implements Serializable {
    public String long_name;
    public List<String> types;

    public Components() {
    }
}
