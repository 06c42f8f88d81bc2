/*
 * Serializable bar values; the three-argument constructor sets progress, min and max and leaves
 * progressMax at 0.
 */
package com.elvivan.weather.forecast.hourly.models;

import java.io.Serializable;

public class BarChartItem implements Serializable {
    public int progress, progressMax, min, max;

    public BarChartItem() {
    }

    public BarChartItem(int progress, int min, int max) {
        this.progress = progress;
        this.min = min;
        this.max = max;
    }
}
