/*
 * Configures an MPAndroidChart LineChart that plots a list of records, along with helpers that
 * style line data sets, attach data, and draw horizontal limit lines on the left axis.
 * setDmgChartView sets up the chart's look, marker, legend and axes. The x axis maps whole-number
 * x values to record indices in the same list the marker gets. Call setUpLimit and setLowLimit
 * after setDmgChartView, because setup clears the left axis limit lines. Call the dataset styling
 * helpers after a set has its entries, since they read the entry count.
 */
package com.fenvolix.hvacr.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.CustomXAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.model.DMGRecordDataModel;
import com.fenvolix.hvacr.widget.MyMarkerViewMGRecord;

import java.util.ArrayList;
import java.util.List;

public class ChartUtil {
    private static final String TAG = "ChartUtil";

    public static void setDmgChartView(Context context, LineChart chartview, List<DMGRecordDataModel> dataList) {
        if (chartview == null) {
            Log.e(TAG, "chart view is null ,please check");
            return;
        }
        // The marker gets the same dataList as the x axis formatter below, so each entry's x value
        // must be an index into this list for the marker and the labels to match.
        MyMarkerViewMGRecord mv = new MyMarkerViewMGRecord(context, R.layout.layout_custom_marker_view, dataList);
        mv.setChartView(chartview); // For bounds control
        chartview.setMarkerView(mv); // Set the marker to the chart
        // The typeface is loaded from the app assets on every call and shared by the legend and
        // both visible axes.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        chartview.setDrawBorders(true);
        chartview.setBorderColor(0xffcccccc);

        //background color
        chartview.setDrawGridBackground(true);
        chartview.setGridBackgroundColor(0x00ffeeee);

        Description desc = new Description();
        desc.setTextColor(0xffeaeaea);
        desc.setText("");
        chartview.setContentDescription("Chart Data Content");
        chartview.setDescription(desc);
        chartview.setNoDataText("No data");
        chartview.invalidate();

        chartview.setTouchEnabled(true);

        // enable scaling and dragging
        chartview.setDragEnabled(true);
        chartview.setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        chartview.setPinchZoom(false);
        chartview.setEnabled(false);

        chartview.setHighlightPerDragEnabled(true);
        chartview.setHighlightPerTapEnabled(true);

        // get the legend
        Legend l = chartview.getLegend();
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_RIGHT);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(6f);
        l.setTextColor(0xffff0000);
        l.setTypeface(tf);
        l.setEnabled(true);
        chartview.setExtraBottomOffset(15f);

        // Replaces the default x axis renderer with one built from the left axis transformer, so
        // the x labels are placed with the left axis value-to-pixel mapping.
        Transformer left = chartview.getTransformer(YAxis.AxisDependency.LEFT);
        CustomXAxisRenderer xAxisRenderer =
                new CustomXAxisRenderer(chartview.getViewPortHandler(), chartview.getXAxis(), left);
        chartview.setXAxisRenderer(xAxisRenderer);

        XAxis xAxis = chartview.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(tf);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setXOffset(5f);
        xAxis.setLabelCount(5, false);
        xAxis.setGranularityEnabled(true);
        // A granularity of 1 keeps labels at whole-number steps, so each label falls on one record
        // index rather than between two.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The float is truncated, so 2.0 and 2.9 both read record 2; an index outside the
                // list gives an empty label.
                int index = (int) value;
                if (index < 0 || index >= dataList.size()) {
                    return "";
                }
                String time = dataList.get(index).getRecordTime();
                // 如果格式是 yyyy-MM-dd，截取月日部分
                if (!TextUtils.isEmpty(time) && time.length() > 5) {
                    return time.substring(5);
                }
                return time;
            }
        });

        // The right axis stays enabled but has transparent labels and no lines, so it still takes
        // part in the chart layout without visible marks.
        YAxis rightAxis = chartview.getAxisRight();
        rightAxis.setEnabled(true);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setTextColor(Color.TRANSPARENT);
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        YAxis leftAxis = chartview.getAxisLeft();
        leftAxis.setTypeface(tf);
        leftAxis.setLabelCount(8, false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setDrawAxisLine(true);
        // Clearing here stops limit lines from piling up when setup runs again on the same chart,
        // and it also removes any added before this call.
        leftAxis.removeAllLimitLines();

        xAxis.setTextColor(Color.BLACK);
        xAxis.setGridColor(Color.BLACK);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setGridColor(Color.BLACK);

    }

    public static void setupLineDataSet(LineDataSet set) {
        set.setMode(LineDataSet.Mode.LINEAR);

        set.setHighlightEnabled(true);

        set.setColors(0xffFA8072);
        set.setLineWidth(1.5f);
        set.setDrawValues(false);
        set.setValueTextSize(9f);
        set.setValueTextColor(0xffFA8072);

        // only draw point circles when there is a single entry
        if (set.getEntryCount() > 1) {
            set.setDrawCircles(false);
            set.setDrawCircleHole(false);
        } else {
            set.setDrawCircles(true);
            set.setDrawCircleHole(true);
        }
        set.setCircleRadius(3f);
        set.setCubicIntensity(.2f);
    }

    /**
     * Same styling as setupLineDataSet, except that one caller-chosen color is used for both the
     * line and the value text.
     */
    public static void setUpLineDataSet(LineDataSet set, int color) {
        set.setMode(LineDataSet.Mode.LINEAR);

        set.setHighlightEnabled(true);
        set.enableDashedLine(10f, 0f, 0f);
        set.enableDashedHighlightLine(10f, 0f, 0f);

        set.setColor(color);
        set.setLineWidth(1.5f);
        set.setDrawValues(false);
        set.setValueTextSize(9f);
        set.setValueTextColor(color);

        // only draw point circles when there is a single entry
        if (set.getEntryCount() > 1) {
            set.setDrawCircles(false);
            set.setDrawCircleHole(false);
        } else {
            set.setDrawCircles(true);
            set.setDrawCircleHole(true);
        }
        set.setCircleRadius(3f);
        set.setCubicIntensity(.2f);
    }

    public static void setUpChartData(LineChart lineChart, LineData lineData) {

        // With null data the chart keeps whatever data it already had; only the text shown when it
        // has none is set.
        if (lineData == null) {
            lineChart.setNoDataText("No data");
            return;
        }
        // resetTracking clears the touch tracking state left by earlier data, and the 750 ms x
        // animation runs after the redraw request.
        lineChart.setData(lineData);
        lineChart.resetTracking();
        lineChart.invalidate();
        lineChart.animateX(750);


    }

    /**
     * Builds one data set of datasetCount entries at x = 0, 1, ... with random y values in [3,
     * datasetCount + 3); for example, 4 gives x 0 to 3 and y from 3 up to below 7.
     */
    protected LineData getLineData(int datasetCount, float range) {

        ArrayList<ILineDataSet> sets = new ArrayList<>();

        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < datasetCount; i++) {

            double val = (Math.random() * datasetCount) + 3;
            values.add(new Entry(i, (float) val));
        }

        // create a dataset
        LineDataSet d1 = new LineDataSet(values, "DataSet " + 1);
        d1.setLineWidth(2.5f);
        d1.setCircleRadius(4f);

        sets.add(d1);
        // create a data object with the datasets
        LineData d = new LineData(sets);

        return d;

    }

    /**
     * Adds a red upper limit line labelled at the right top; every call adds another line and
     * nothing removes duplicates at the same value.
     */
    public static void setUpLimit(float value, String lineInfomation, LineChart chart) {
        // limit
        YAxis yAxis = chart.getAxisLeft();
        LimitLine ll1 = new LimitLine(value, lineInfomation);
        ll1.setLineWidth(2f);
        // The dash pattern is 20 units drawn, then 15 units of gap, starting with no phase offset.
        ll1.enableDashedLine(20f, 15f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setLineColor(Color.RED);
        ll1.setTextSize(6f);
        yAxis.addLimitLine(ll1);
    }

    /**
     * Adds a lower limit line like setUpLimit, but in blue with its label at the right bottom, so
     * it stays apart from an upper line's label.
     */
    public static void setLowLimit(float value, String lineInfomation, LineChart chart) {
        // limit
        YAxis yAxis = chart.getAxisLeft();
        LimitLine ll1 = new LimitLine(value, lineInfomation);
        ll1.setLineWidth(2f);
        ll1.enableDashedLine(20f, 15f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        ll1.setLineColor(Color.BLUE);
        ll1.setTextSize(6f);
        yAxis.addLimitLine(ll1);
    }
}
