package com.elvivan.weather.forecast.hourly.custom;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Chart point labels: the rounded temperature with a degree sign.
 */
public class ChartValueFormatter implements IValueFormatter {

    public ChartValueFormatter(Context context) {
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        return Math.round(value) + "°";
    }
}
