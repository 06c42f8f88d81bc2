/*
 * Callbacks that report how a network request ended, keyed by its RequestType.
 */
package com.elvivan.weather.forecast.hourly.network;

public interface RequestListener {
    void onSuccess(RequestType type, String response, String extra);

    void onError(RequestType type, int code, String message);
}
