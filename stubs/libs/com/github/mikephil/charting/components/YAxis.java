// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting, not served): the left or the
// right value axis of a chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT,
        RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private AxisDependency mAxisDependency;

    public YAxis(AxisDependency position) {
        this.mAxisDependency = position;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setPosition(YAxisLabelPosition pos) {
    }

    public void setSpaceBottom(float percent) {
    }
}
