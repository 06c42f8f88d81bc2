/*
 * Callbacks for a view being shown, hidden and dismissed.
 */
package com.elvivan.weather.forecast.hourly.weather.listener.dismiss;

public interface DismissListener {
    void onShow();

    void onHide();

    void onDismiss();
}
