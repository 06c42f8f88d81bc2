/*
 * Holds its view from attachView until detachView; getView returns null outside that span.
 */
package com.elvivan.weather.forecast.hourly.base;

public abstract class BasePresenter<V extends MvpView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public V getView() {
        return view;
    }
}
