// Stand-in for MPAndroidChart's ILineDataSet: what LineChart reads to draw a data set.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();

    int getColor();

    // In dp.
    float getLineWidth();

    boolean isDrawCirclesEnabled();

    boolean isDrawFilledEnabled();

    // Null when only a fill colour is set.
    Drawable getFillDrawable();

    int getFillColor();

    // In sp.
    float getValueTextSize();

    int getValueTextColor();

    // Null when none is set.
    IValueFormatter getValueFormatter();
}
