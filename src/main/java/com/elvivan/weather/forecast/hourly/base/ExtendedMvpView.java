/*
 * Marker interface implemented by BaseFrameView; it adds nothing to BaseMvpView.
 */
package com.elvivan.weather.forecast.hourly.base;

public interface ExtendedMvpView  extends BaseMvpView{
}
