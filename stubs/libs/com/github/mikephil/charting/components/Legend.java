// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting, not served). The stand-in
// chart draws no legend, so only the enabled flag is kept.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE,
        LINE,
        CIRCLE
    }

    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendPosition {
        ABOVE_CHART_RIGHT
    }

    public Legend() {
    }

    public void setForm(LegendForm form) {
    }

    public void setFormSize(float size) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setPosition(LegendPosition position) {
    }
}
