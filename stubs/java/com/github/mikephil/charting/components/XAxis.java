// Stand-in for MPAndroidChart's XAxis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public void setLabelRotationAngle(float angle) {
        // No axis labels are drawn.
    }
}
