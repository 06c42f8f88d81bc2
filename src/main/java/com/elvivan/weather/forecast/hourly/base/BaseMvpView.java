/*
 * Marker interface for screen views; it adds nothing to MvpView.
 */
package com.elvivan.weather.forecast.hourly.base;

public interface BaseMvpView extends MvpView {
}
