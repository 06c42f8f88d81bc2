/*
 * Callback for a radar type being picked.
 */
package com.elvivan.weather.forecast.hourly.activities.radar;

import com.elvivan.weather.forecast.hourly.models.radar.RadarType;

public interface RadarTypeListener {

	public void onRadarTypeChanged(RadarType radarType);

}
