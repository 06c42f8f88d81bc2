// Stand-in for MPAndroidChart's AxisBase: keeps the axis range the chart maps values into.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setDrawGridLines(boolean enabled) {
        // No grid lines are drawn.
    }

    public void setDrawAxisLine(boolean enabled) {
        // No axis line is drawn.
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    // NaN when not set: the chart then uses the data maximum.
    public float getAxisMaximum() {
        return axisMaximum;
    }

    // NaN when not set: the chart then uses the data minimum.
    public float getAxisMinimum() {
        return axisMinimum;
    }
}
