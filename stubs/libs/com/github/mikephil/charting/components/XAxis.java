// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting, not served).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public XAxis() {
    }

    public void setPosition(XAxisPosition pos) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
