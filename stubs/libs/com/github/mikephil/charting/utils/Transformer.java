// Stand-in for MPAndroidChart's Transformer (com.github.mikephil.charting, not served). The chart
// hands one out per axis dependency; the app only passes it on to its x-axis renderer.
package com.github.mikephil.charting.utils;

public class Transformer {

    protected ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }
}
