/*
 * A chart marker for MPAndroidChart that inflates a layout into itself, measures it at its natural
 * size and draws it at a highlighted point. getOffsetForDrawingAtPoint shifts the configured
 * offset so the marker stays inside the chart bounds, using the chart held through setChartView.
 * draw then translates the chart canvas and renders this view there. Without a chart, only the
 * left and top edges are kept in bounds.
 */
package com.fenvolix.hvacr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

public class MarkerViewNew extends RelativeLayout implements IMarker {


    private MPPointF mOffset = new MPPointF();
    private MPPointF mOffset2 = new MPPointF();
    /**
     * Held weakly so the marker does not keep the chart alive. It reads as null if the chart was
     * never set or has been collected.
     */
    private WeakReference<Chart> mWeakChart;

    /**
     * 构造函数，指定将显示在绘图图上方的标记布局。
     *
     * @param context context
     * @param layoutResource 布局资源
     */
    public MarkerViewNew (Context context, int layoutResource) {
        super(context);
        setupLayoutResource(layoutResource);
    }

    /**
     * Measuring with UNSPECIFIED and laying out at the origin gives the inflated content its
     * natural size before any chart draws it.
     */
    private void setupLayoutResource(int layoutResource) {
        View inflated = LayoutInflater.from(getContext()).inflate(layoutResource, this);

        inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 按内容大小测量并布局
        inflated.measure(
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        inflated.layout(
                0,
                0,
                inflated.getMeasuredWidth(),
                inflated.getMeasuredHeight()
                );
    }


    /**
     * 设置此标识视图的偏移量(即相对于标识图像应该显示的位置)。如果设置了
     * 偏移量为正x和y值，则标识图像将在标识点的右边或下面显示。如果设置了偏移量
     * 以负x和y值，则标记图像将显示在标记的左上方点。
     *
     * @param offset 偏移量，为null时使用默认偏移量
     */
    public void setOffset(MPPointF offset) {
        mOffset = offset;

        if (mOffset == null) {
            mOffset = new MPPointF();
        }
    }

    /**
     * Writes into the current offset object in place, which may be one passed to
     * setOffset(MPPointF).
     */
    public void setOffset(float offsetX, float offsetY) {
        mOffset.x = offsetX;
        mOffset.y = offsetY;
    }

    /**
     * 返回一个可自定义的偏移量。
     *
     * @return 偏移量
     */
    @Override
    public MPPointF getOffset() {
        return mOffset;
    }

    /**
     * Returns the same object as getOffset, so the right-edge branch below keeps the x offset and
     * relies on the clamp that follows.
     */
    public MPPointF getOffsetRight() {
        return mOffset;
    }


    public void setChartView(Chart chart) {
        mWeakChart = new WeakReference<>(chart);

    }

    public Chart getChartView() {
        return mWeakChart == null ? null : mWeakChart.get();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        Chart chart = getChartView();
        MPPointF offset = getOffset();

        float width = getWidth();
        float height = getHeight();

        // mOffset2 is reused and returned, so each call overwrites the previous result. For posX
        // 350, width 80, chart width 400 and offset x 0, the right edge 430 exceeds 400, so x
        // becomes 400 − 350 − 80 = −30.
        mOffset2.x = offset.x;
        if (chart != null) {
            if (posX + width + mOffset2.x > chart.getWidth()) {
                offset = getOffsetRight();
                mOffset2.x = offset.x;
            }
        }
        mOffset2.y = offset.y;

        // The left and top checks take priority. For posX 10 and offset x −50, the result is x =
        // −10, so the marker starts at the chart's left edge.
        if (mOffset2.x + posX < 0) {
            mOffset2.x = -posX;
        } else if (chart != null && (posX + width + mOffset2.x) > chart.getWidth()) {
            mOffset2.x = chart.getWidth() - posX - width;
        }

        if (mOffset2.y + posY < 0) {
            mOffset2.y = -posY;
        } else if (chart != null && (posY + height + mOffset2.y) > chart.getHeight()) {
            mOffset2.y = chart.getHeight() - posY - height;
        }

        return mOffset2;
    }



    /**
     * 每次需要重新绘制MarkerView的内容时，会调用该方法(例如:重新定位或在任何方向上更新)
     *
     * @param e 条目
     * @param highlight 突出显示
     */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Re-measures after the content changes so getWidth and getHeight used for clamping match
        // the new text size.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {

        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);

        // Saving and restoring to this count returns the chart's canvas to its prior transform
        // after the translated draw.
        int saveId = canvas.save();

        canvas.translate(posX + offset.x, posY + offset.y);

        // Calls the standard View.draw overload, which renders the laid-out view at the translated
        // origin.
        draw(canvas);

        canvas.restoreToCount(saveId);
    }
}
