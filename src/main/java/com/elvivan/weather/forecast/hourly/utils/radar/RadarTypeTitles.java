/*
 * Holds the radar map size shared across screens and maps a radar type name to its localized
 * title.
 */
package com.elvivan.weather.forecast.hourly.utils.radar;

import android.content.Context;

import com.elvivan.weather.forecast.hourly.R;

public class RadarTypeTitles {

    // Map size in dp, set by RadarActivity from the screen size.
    public static int mapWidth;
    public static int mapHeight;

    /**
     * The order of these constants sets the order of the radar list and of the icon rows in
     * RadarTypeProvider.
     */
    public enum RadarTypeEnum {
        TEMPERATURE, RAIN, WIND, CLOUDS, PRESSURE, WAVES
    }

    public static String getTitle(Context context, String type) {
        if (RadarTypeEnum.RAIN.toString().equals(type)) {
            return context.getString(R.string.radar_rain);
        } else if (RadarTypeEnum.WIND.toString().equals(type)) {
            return context.getString(R.string.radar_wind);
        } else if (RadarTypeEnum.CLOUDS.toString().equals(type)) {
            return context.getString(R.string.radar_clouds);
        } else if (RadarTypeEnum.PRESSURE.toString().equals(type)) {
            return context.getString(R.string.radar_pressure);
        } else if (RadarTypeEnum.WAVES.toString().equals(type)) {
            return context.getString(R.string.radar_waves);
        }
        // Any type not matched above, including TEMPERATURE, null or an unknown name, gets the
        // temperature title.
        return context.getString(R.string.radar_temperature);
    }
}
