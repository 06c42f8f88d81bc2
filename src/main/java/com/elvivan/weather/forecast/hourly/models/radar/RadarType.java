/*
 * Serializable radar option: a type string, a title, and two icon ints, one of them for the active
 * state.
 */
package com.elvivan.weather.forecast.hourly.models.radar;

import java.io.Serializable;

public class RadarType implements Serializable {
    public String type, title;
    public int icon, iconActive;

    public RadarType() {
    }

    public RadarType(String type, String title, int icon, int iconActive) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
