/*
 * Callback for a tap on a day view, with a flag telling whether the summary was tapped.
 */
package com.elvivan.weather.forecast.hourly.weather;

import android.view.View;

public interface DayClickListener {
    void onDayClick(View v, boolean isSummary);
}
