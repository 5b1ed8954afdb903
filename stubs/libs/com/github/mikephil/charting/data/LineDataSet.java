// Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting, not served). It keeps
// its entries, label, colour, line width and axis dependency, which the stand-in LineChart draws
// from; the other styling setters are accepted and have no effect.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    public enum Mode {
        LINEAR,
        HORIZONTAL_BEZIER
    }

    private List<Entry> mEntries;
    private String mLabel;
    private int mColor = 0xFF8CEAFF;
    private float mLineWidth = 1f;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;
    private Mode mMode = Mode.LINEAR;
    private Legend.LegendForm mForm = Legend.LegendForm.LINE;

    /**
     * A null list starts the set empty. A given list is kept and appended to.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.mEntries = entries == null ? new ArrayList<Entry>() : entries;
        this.mLabel = label;
    }

    @Override
    public int getEntryCount() {
        return mEntries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    @Override
    public boolean addEntry(Entry e) {
        return mEntries.add(e);
    }

    @Override
    public void clear() {
        mEntries.clear();
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    /**
     * The stand-in draws one colour per set, the first one given.
     */
    public void setColors(int... colors) {
        if (colors.length > 0) {
            this.mColor = colors[0];
        }
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float width) {
        this.mLineWidth = width;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        this.mAxisDependency = dependency;
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Kept, but the stand-in always draws straight segments.
     */
    public void setMode(Mode mode) {
        this.mMode = mode;
    }

    public Legend.LegendForm getForm() {
        return mForm;
    }

    public void setForm(Legend.LegendForm form) {
        this.mForm = form;
    }

    // Styling the stand-in does not draw.

    public void setHighLightColor(int color) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setCircleColor(int color) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setValueTextSize(float size) {
    }

    public void setValueTextColor(int color) {
    }

    public void setCubicIntensity(float intensity) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
    }
}
