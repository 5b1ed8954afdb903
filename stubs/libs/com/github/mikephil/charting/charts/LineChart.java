// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, not served). It keeps the
// data, the two y axes with their ranges and limit lines, and the minimum visible x range, and
// draws each data set as a plain polyline and each limit line as a horizontal line, scaled to the
// view. Nothing else (axes, labels, legend, marker) is drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;

public class LineChart extends Chart<LineData> {

    private YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer;
    private float mVisibleXRangeMinimum = 0f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        this.mXAxisRenderer = renderer;
    }

    /**
     * The x axis always spans at least this range from its minimum, so a growing series fills the
     * width gradually.
     */
    public void setVisibleXRangeMinimum(float minXRange) {
        this.mVisibleXRangeMinimum = minXRange;
    }

    public float getVisibleXRangeMinimum() {
        return mVisibleXRangeMinimum;
    }

    /**
     * Sets the computed (not fixed) axis ranges from the entries: x over all sets, each y axis over
     * the sets that depend on it. NaN values are gaps and count for nothing.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (ILineDataSet set : mData.getDataSets()) {
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? right : left;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                if (!Float.isNaN(e.getY())) {
                    range[0] = Math.min(range[0], e.getY());
                    range[1] = Math.max(range[1], e.getY());
                }
            }
        }
        if (xMin <= xMax) {
            mXAxis.calculate(xMin, xMax);
        }
        if (left[0] <= left[1]) {
            mAxisLeft.calculate(left[0], left[1]);
        }
        if (right[0] <= right[1]) {
            mAxisRight.calculate(right[0], right[1]);
        }
    }

    /**
     * Nothing is tracked by the stand-in.
     */
    public void resetTracking() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float xMin = mXAxis.getAxisMinimum();
        float xMax = Math.max(mXAxis.getAxisMaximum(), xMin + mVisibleXRangeMinimum);
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        float[] leftRange = yRange(mAxisLeft);
        float[] rightRange = yRange(mAxisRight);

        for (ILineDataSet set : mData.getDataSets()) {
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            mPath.reset();
            boolean open = false;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (Float.isNaN(e.getY())) {
                    open = false;
                    continue;
                }
                float px = left + (e.getX() - xMin) / (xMax - xMin) * width;
                float py = top + height - (e.getY() - range[0]) / (range[1] - range[0]) * height;
                if (open) {
                    mPath.lineTo(px, py);
                } else {
                    mPath.moveTo(px, py);
                    open = true;
                }
            }
            canvas.drawPath(mPath, mPaint);
        }

        drawLimitLines(canvas, mAxisLeft, leftRange, left, top, width, height, density);
        drawLimitLines(canvas, mAxisRight, rightRange, left, top, width, height, density);
    }

    /**
     * The axis range as drawn: a computed range is widened to show the limit lines, and an empty
     * range is opened by one unit each way.
     */
    private float[] yRange(YAxis axis) {
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        for (LimitLine l : axis.getLimitLines()) {
            if (Float.isNaN(l.getLimit())) {
                continue;
            }
            if (!axis.isAxisMinCustom()) {
                min = Math.min(min, l.getLimit());
            }
            if (!axis.isAxisMaxCustom()) {
                max = Math.max(max, l.getLimit());
            }
        }
        if (max <= min) {
            min -= 1f;
            max += 1f;
        }
        return new float[]{min, max};
    }

    private void drawLimitLines(Canvas canvas, YAxis axis, float[] range, float left, float top,
                                float width, float height, float density) {
        for (LimitLine l : axis.getLimitLines()) {
            if (Float.isNaN(l.getLimit())) {
                continue;
            }
            float py = top + height - (l.getLimit() - range[0]) / (range[1] - range[0]) * height;
            mPaint.setColor(l.getLineColor());
            mPaint.setStrokeWidth(l.getLineWidth() * density);
            canvas.drawLine(left, py, left + width, py, mPaint);
        }
    }

    // Interaction and styling the stand-in does not provide.

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setBorderColor(int color) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
    }
}
