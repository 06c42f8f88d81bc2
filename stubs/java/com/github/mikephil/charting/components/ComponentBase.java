// Stand-in for MPAndroidChart's ComponentBase: the part of a chart that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
        // The stand-in chart draws no axes, legend or description, so there is nothing to switch off.
    }
}
