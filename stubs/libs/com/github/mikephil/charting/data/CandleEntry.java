// Stand-in for MPAndroidChart's CandleEntry (com.github.mikephil.charting, not served): an entry
// with a high value, which the marker views show in place of y.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

    private float mShadowHigh;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        super(x, (shadowH + shadowL) / 2f);
        this.mShadowHigh = shadowH;
    }

    public float getHigh() {
        return mShadowHigh;
    }
}
