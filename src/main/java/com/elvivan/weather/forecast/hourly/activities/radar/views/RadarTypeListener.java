/*
 * Callback DropMenuAdapter fires with the radar type of a tapped row.
 */
package com.elvivan.weather.forecast.hourly.activities.radar.views;

import com.elvivan.weather.forecast.hourly.models.radar.RadarType;

public interface RadarTypeListener {
    public void onRadarTypeSelected(final RadarType type);
}
