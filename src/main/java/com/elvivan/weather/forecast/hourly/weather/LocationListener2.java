/*
 * Adds nothing to LocationListener. It is a second type with the same single callback.
 */
package com.elvivan.weather.forecast.hourly.weather;

public interface LocationListener2 extends LocationListener {
}
