/*
 * Builds the list of radar types for the picker and the radar map URL for a chosen type.
 * getRadarTypes pairs each RadarTypeEnum constant, in declaration order, with its localized title
 * from RadarTypeTitles and a normal and active icon. getRadarUrl falls back to the temperature
 * type when none is given, then passes the units from AppSettings and the map size held in
 * RadarTypeTitles to UrlBuilder.
 */
package com.elvivan.weather.forecast.hourly.utils.radar;

import android.content.Context;
import android.text.TextUtils;

import com.elvivan.weather.forecast.hourly.R;
import com.elvivan.weather.forecast.hourly.models.AppSettings;
import com.elvivan.weather.forecast.hourly.models.radar.RadarType;
import com.elvivan.weather.forecast.hourly.network.UrlBuilder;
import com.elvivan.weather.forecast.hourly.utils.radar.RadarTypeTitles.RadarTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeProvider {

    public static final boolean IS_PRO_VERSION = false;

    public static List<RadarType> getRadarTypes(Context context) {
        // icon and active icon, in the order of RadarTypeEnum
        int[][] icons = {
                {R.drawable.ic_radar_temperature, R.drawable.ic_radar_temperature_active},
                {R.drawable.ic_radar_rain, R.drawable.ic_radar_rain_active},
                {R.drawable.ic_radar_wind, R.drawable.ic_radar_wind_active},
                {R.drawable.ic_radar_clouds, R.drawable.ic_radar_clouds_active},
                {R.drawable.ic_radar_pressure, R.drawable.ic_radar_pressure_active},
                {R.drawable.ic_radar_waves, R.drawable.ic_radar_waves_active}
        };
        List<RadarType> types = new ArrayList<>();
        RadarTypeEnum[] values = RadarTypeEnum.values();
        // The icons rows are indexed by enum position, so an enum constant added without a
        // matching row throws ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < values.length; i++) {
            String type = values[i].toString();
            types.add(new RadarType(type, RadarTypeTitles.getTitle(context, type), icons[i][0], icons[i][1]));
        }
        return types;
    }

    public static String getRadarUrl(String type, double lat, double lng, AppSettings settings) {
        // A null or empty type means temperature, the same default that RadarTypeTitles.getTitle
        // falls back to.
        if (TextUtils.isEmpty(type)) {
            type = RadarTypeEnum.TEMPERATURE.toString();
        }
        // mapWidth and mapHeight are static ints that stay 0 until assigned, and settings must not
        // be null because its fields are read here.
        return UrlBuilder.getRadarUrl(type, lat, lng, settings.temperature, settings.speed,
                RadarTypeTitles.mapWidth, RadarTypeTitles.mapHeight);
    }
}
