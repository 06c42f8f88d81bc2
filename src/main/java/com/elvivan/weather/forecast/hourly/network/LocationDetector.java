package com.elvivan.weather.forecast.hourly.network;

import android.content.Context;

import com.elvivan.weather.forecast.hourly.utils.WeatherUtils;

// Looks up the device's place by its IP; answers CURRENT_LOCATION_IP to the listener.
public class LocationDetector {
    private final RequestListener listener;

    public LocationDetector(RequestListener listener) {
        this.listener = listener;
    }

    public void detectLocation(Context context) {
        if (WeatherUtils.isNetworkAvailable(context)) {
            new ApiRequestHelper().getRequestWithCallback(UrlBuilder.getIpLocationUrl(), "IP_LOCATION", true, listener, RequestType.CURRENT_LOCATION_IP);
        }
    }
}
