// Stand-in for MPAndroidChart's LineData: the data sets of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public void setHighlightEnabled(boolean enabled) {
        // The stand-in chart takes no touch input, so nothing is ever highlighted.
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    public void notifyDataChanged() {
        // Nothing is cached: the chart reads the entries each time it draws.
    }
}
