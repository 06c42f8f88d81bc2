// Stand-in for MPAndroidChart's YAxis: the left one gives the chart its value range.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
