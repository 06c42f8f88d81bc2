// Stand-in for MPAndroidChart's Entry: one (x, y) point of a data set.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    // The data object is accepted for callers and not kept.
    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
