// Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting, not served): the base chart
// view that keeps the data, the description, the legend, the x axis and the marker the app gives
// it. Interaction and styling setters are accepted and have no effect; subclasses draw the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T> extends View {

    protected T mData;
    protected Description mDescription = new Description();
    protected Legend mLegend = new Legend();
    protected XAxis mXAxis = new XAxis();
    protected IMarker mMarker;
    protected String mNoDataText = "No chart data available.";
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Keeps the data and recomputes the axis ranges from it.
     */
    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /**
     * Drops the data, so nothing is drawn until new data is set.
     */
    public void clear() {
        mData = null;
        invalidate();
    }

    /**
     * Recomputes what the chart derives from its data, after the data changed.
     */
    public abstract void notifyDataSetChanged();

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description desc) {
        this.mDescription = desc;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setMarkerView(IMarker marker) {
        this.mMarker = marker;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setNoDataText(String text) {
        this.mNoDataText = text;
    }

    public String getNoDataText() {
        return mNoDataText;
    }

    public void setNoDataTextColor(int color) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setExtraBottomOffset(float offset) {
    }

    /**
     * No animation: the chart is redrawn at once.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }
}
