// Stand-in for MPAndroidChart's MPPointF (com.github.mikephil.charting, not served): a point with
// public x and y, as the marker views use it.
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
