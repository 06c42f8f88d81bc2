/*
 * Callback for a touch on a card, given its view and list position.
 */
package com.elvivan.weather.forecast.hourly.weather;

import android.view.View;

public interface CardTouchListener {
    void onCardTouch(View v, int position);
}
