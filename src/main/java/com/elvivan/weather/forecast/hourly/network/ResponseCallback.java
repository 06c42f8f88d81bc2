package com.elvivan.weather.forecast.hourly.network;

// result is the response body (String) or the VolleyError.
public interface ResponseCallback {
    void onResult(boolean success, Object result);
}
