/*
 * Builds the server URLs for address search, reverse geocoding, forecasts, IP lookup and radar
 * images. Each URL is the base URL from the app's string resources plus a path and query, so
 * BaseApplication must already be created.
 */
package com.elvivan.weather.forecast.hourly.network;

import com.elvivan.weather.forecast.hourly.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {

    private static String getBaseUrl() {
        return BaseApplication.getInstance().getString(R.string.server_url);
    }

    public static String getSearchAddressUrl(String query) {
        String q;
        try {
            // Encodes the text for a query string, so "new york" becomes "new+york" and "&"
            // becomes "%26"; every Java platform must support UTF-8.
            q = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            q = query;
        }
        return getBaseUrl() + "/geocode/search?q=" + q;
    }

    public static String buildGeocodeUrl(double lat, double lng) {
        // Coordinates are written as Double.toString writes them: 10.5 gives "lat=10.5", but
        // values under 0.001 in size use E notation, so 0.0001 becomes "1.0E-4".
        return getBaseUrl() + "/geocode/reverse?lat=" + lat + "&lng=" + lng;
    }

    public static String getWeatherUrl(double lat, double lng) {
        return getBaseUrl() + "/forecast?lat=" + lat + "&lng=" + lng;
    }

    public static String getWeatherUrl(double lat, double lng, long timeSec) {
        return getWeatherUrl(lat, lng) + "&time=" + timeSec;
    }

    public static String getIpLocationUrl() {
        return getBaseUrl() + "/ip";
    }

    public static String getRadarUrl(String type, double lat, double lng, String unit, String speed, int width, int height) {
        // type, unit and speed are inserted without encoding, so they must already be URL-safe.
        return getBaseUrl() + "/radar?type=" + type + "&lat=" + lat + "&lng=" + lng + "&unit=" + unit
                + "&speed=" + speed + "&width=" + width + "&height=" + height;
    }
}
