/*
 * Callback for a tap on a location item, with a flag set when the tap asks for deletion.
 */
package com.elvivan.weather.forecast.hourly.weather;

import android.view.View;

public interface LocationListener {
    void onItemClick(View v, int position, boolean isDelete);
}
