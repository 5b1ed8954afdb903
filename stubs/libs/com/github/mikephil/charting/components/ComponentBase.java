// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting, not served): the
// enabled flag of a chart component. Text styling is accepted and not drawn by the stand-in.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
    }

    public void setTypeface(Typeface tf) {
    }

    public void setXOffset(float xOffset) {
    }
}
