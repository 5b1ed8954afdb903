/*
 * Drives an Android line chart that is fed live readings one point at a time, keeping parallel
 * lists of time labels, units and values that axis formatters and marker views read back by point
 * index. The constructor chosen fixes the layout: a compact single line, a styled single line, a
 * landscape multi-line chart with a right axis, or a bare multi-line setup whose chart and
 * data-set initialisation the caller runs afterwards. Each add method appends the current time to
 * timeList, places the entry at an x derived from that list or from a data set's size, pushes it
 * into lineData and asks the chart to recompute and redraw. Multi-line methods either append to
 * fixed data sets held in lineDataSets or rebuild every data set from per-line histories,
 * splitting each at NaN gaps. clear, setYAxis, the limit-line and colour methods then act on
 * whatever lineData currently holds, so they depend on an init and at least one add having run.
 */
package com.fenvolix.hvacr.utils;

import android.content.Context;
import android.graphics.Color;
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
import com.fenvolix.hvacr.widget.MyMarkerView;
import com.fenvolix.hvacr.widget.MyMarkerViewMG;
import com.fenvolix.hvacr.widget.MyMarkerViewRCS;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态折线图管理类(使用时注意)
 * 1.lineChart对象是否空，初始化了吗
 * 2.lineData对象是否空，初始化了吗
 * 3.lineDataSet对象是否空，初始化了吗
 */

public class DynamicLineChartManager {

    /**
     * Log tag used by the add methods to trace each plotted value and the rebuilt data-set counts.
     */
    private static final String TAG = "DynamicLineChartManager";

    /**
     * Chart owned by the caller; every method restyles or redraws this one instance.
     */
    private LineChart lineChart;
    /**
     * Cached left axis; the add methods compare new values against its maximum and the limit-line
     * methods attach to it.
     */
    private YAxis leftAxis;
    /**
     * Cached right axis; assigned only by the three- and four-argument constructors and the
     * name/colour constructor, and read by initLineChart, initLineChartMG, initLineChartRCS and
     * setYAxis.
     */
    private YAxis rightAxis;
    private XAxis xAxis;
    /**
     * Container attached to the chart; several methods replace it with a new LineData, so a
     * reference taken from the chart earlier can point at an older container.
     */
    private LineData lineData;
    /**
     * Single-line data set written at data-set index 0 by the single-value add methods; it is
     * attached to lineData only when it has no entries yet. The multi-line init loops also assign
     * it, leaving it as their last created set.
     */
    private LineDataSet lineDataSet;
    /**
     * Per-line sets for multi-line modes; index i lines up with names, colors and the i-th value
     * passed to the list-based add methods.
     */
    private List<ILineDataSet> lineDataSets = new ArrayList<>();
    /**
     * Colour and label of the single line, also reused for every segment that addEntryNew creates.
     */
    private int color;
    private String name;
    private Context context;
    /**
     * Formats the wall-clock time of each added point into the label stored in timeList.
     */
    private SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");//h为12小时制，HH为24小时制
    /**
     * One label per added point; in most add methods a point's x equals the index of its label, so
     * the x-axis formatters and marker views look labels up by x.
     */
    private List<String> timeList = new ArrayList<>();
    /**
     * Unit text per point from the single-value adds and addEntryListNew(values, unit); the RCS
     * left-axis formatter reads only element 0.
     */
    private List<String> unitList = new ArrayList<>();
    /**
     * Raw values from the single-value adds; addEntryNew reads its previous element to decide
     * whether to start a new segment.
     */
    private List<Float> valueList = new ArrayList<>();
    /**
     * Display strings per point built by addEntryTH, one row per call.
     */
    private List<List<String>> valueStrList = new ArrayList<>();
    /**
     * Used in two shapes: addEntryListNew expects one history list per line (created by
     * initLineDataSetMulti), while addEntry(List) appends each whole yList as a row.
     */
    private List<List<Float>> valueFloatList = new ArrayList<>();
    /**
     * Line names and colours matched by index; the loops call colors.get(i) for every name, so
     * colors must be at least as long as names.
     */
    private List<String> names = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();

    /**
     * Compact mode: axes, legend, description and touch are all off. rightAxis is not assigned
     * here, so the other initLineChart methods cannot follow this constructor.
     */
    public DynamicLineChartManager(Context context, LineChart lineChart) {
        this.context = context;
        this.lineChart = lineChart;
        leftAxis = lineChart.getAxisLeft();
        timeList.clear();
        unitList.clear();
        // Chart styling runs before the data set is built because initLineDataSetHome attaches an
        // empty LineData and redraws.
        initLineChartHome();
        initLineDataSetHome();
    }

    /**
     * DynamicLineChartManager
     *
     * @param lineChart
     * @param name      折线名字
     * @param color     折线颜色
     */
    public DynamicLineChartManager(Context context, LineChart lineChart, String name, int color) {
        this.context = context;
        this.lineChart = lineChart;
        this.name = name;
        this.color = color;
        // All three axes are cached before initLineChart runs, since it styles leftAxis and
        // disables rightAxis through these fields.
        leftAxis = lineChart.getAxisLeft();
        rightAxis = lineChart.getAxisRight();
        xAxis = lineChart.getXAxis();
        timeList.clear();
        unitList.clear();
        // Styling comes first, then the single data set is created and an empty LineData is
        // attached; the set itself joins lineData on the first plotted point.
        initLineChart();//初始化lineChart的样式
        initLineDataSet();//初始化linedataset样式
    }

    /**
     * Landscape mode with one unnamed line per colour; a null list keeps the empty default, so no
     * data sets are built and later list adds have nothing to write into.
     */
    public DynamicLineChartManager(Context context, LineChart lineChart, List<Integer> colors) {
        this.context = context;
        this.lineChart = lineChart;
        if (colors != null) {
            this.colors = colors;
        }
        leftAxis = lineChart.getAxisLeft();
        rightAxis = lineChart.getAxisRight();
        xAxis = lineChart.getXAxis();
        timeList.clear();
        valueStrList.clear();
        initLineChartLand();
        // initLineChartLand switched the right axis off, so it is restyled and re-enabled here
        // after that call; reversing the order would leave it hidden.
        rightAxis.setDrawGridLines(false);//不绘制网格线
        rightAxis.setDrawAxisLine(true);//绘制坐标线
        rightAxis.setTextColor(Color.GRAY);//坐标轴文字颜色
        rightAxis.setGridColor(Color.DKGRAY);//网格线颜色
        rightAxis.setAxisLineWidth(1.2f);//坐标轴粗细
        rightAxis.setAxisLineColor(Color.DKGRAY);//坐标轴颜色
        rightAxis.setSpaceBottom(10f);//y轴坐标最小值相对于坐标轴底部的空间
        rightAxis.setEnabled(true);
        initLineDataSetLand();//初始化linedataset样式
    }

    /**
     * Stores names and colors as given and styles nothing, so lineData stays null until the caller
     * runs a chart init such as initLineChartMG or initLineChartRCS and then initLineDataSetMulti
     * or initLineDataSetTH.
     */
    public DynamicLineChartManager(Context context, LineChart lineChart, List<String> names, List<Integer> colors) {
        this.context = context;
        this.lineChart = lineChart;
        this.names = names;
        this.colors = colors;
        leftAxis = lineChart.getAxisLeft();
        rightAxis = lineChart.getAxisRight();
        xAxis = lineChart.getXAxis();
        timeList.clear();
        unitList.clear();
    }

    /**
     * 初始化LineChart的样式
     */
    public void initLineChart() {
        //创建MyMarkerView前的数据准备
        MyMarkerView mv = new MyMarkerView(context, R.layout.custom_marker_view, timeList, unitList);
        //创建MyMarkerView填充MarkerView
        lineChart.setMarkerView(mv);

        // The marker view above receives the same timeList and unitList instances that the add
        // methods append to.
        lineChart.setDrawBorders(false);//图表外边框
        lineChart.setBorderColor(Color.LTGRAY);//图表外边框颜色
        lineChart.setDrawGridBackground(false);//设置是否应该绘制网格背景
        lineChart.setGridBackgroundColor(0xFFEEEE);//设置网格背景颜色。这只有当setdrawgridbackground（）被调用为真
        Description description0 = new Description();//设置图标描述
        description0.setTextColor(0xFFEAEAEA);
        description0.setText("");
        lineChart.setContentDescription("Chart Data Content");//设置图表内容说明
        lineChart.setDescription(description0);
        lineChart.setNoDataText("No data");//没数据时显示的文字
        lineChart.setNoDataTextColor(Color.BLACK);//没数据时显示文字的颜色
        lineChart.invalidate();

        // enable / disable interactions
        lineChart.setTouchEnabled(true);//触屏事件
        lineChart.setDragEnabled(true);//拖拽
        lineChart.setScaleEnabled(true);//缩放
        lineChart.setPinchZoom(false);//设置x轴和y轴能否同时缩放。默认是否
        lineChart.setEnabled(false);//设置控件不可用
        lineChart.setHighlightPerDragEnabled(true);//能否拖拽高亮线
        lineChart.setHighlightPerTapEnabled(true);//设置能否点击点高亮事件（高亮线）

        Legend legend = lineChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);//图例在图表中的垂直位置
        legend.setForm(Legend.LegendForm.LINE);//设置图例的样式
        legend.setFormSize(6f);//图例形状大小
        legend.setTextColor(Color.BLACK);//图例的颜色
        legend.setEnabled(false);//不显示图例

        // Extra space below the plot for the x labels drawn by the custom renderer set next.
        lineChart.setExtraBottomOffset(15f);

        // The custom x renderer maps x values to pixels through the left-axis transformer.
        Transformer trans = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        CustomXAxisRenderer customXAxisRenderer = new CustomXAxisRenderer(lineChart.getViewPortHandler(),
                lineChart.getXAxis(), trans);
        //设置自定义的绘制渲染器
        lineChart.setXAxisRenderer(customXAxisRenderer);

        // 设置X轴的数据
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴数据在图表中的位置
        xAxis.setDrawGridLines(false);//不绘制网格线
        xAxis.setDrawAxisLine(true);//绘制坐标线
        xAxis.setAxisLineWidth(1.2f);//坐标轴粗细
        xAxis.setAxisLineColor(Color.LTGRAY);//坐标轴颜色
        xAxis.setTextColor(Color.GRAY);//坐标轴文字颜色
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);//设置间隔
        // x starts at 0, matching the first point's label index.
        xAxis.setAxisMinimum(0);//x坐标轴最小值
        // With force set to false the library may pick a label count near 4 rather than exactly 4.
        xAxis.setLabelCount(4, false);//x坐标轴值数量

        // 每60个点显示一次时间标签
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only x values that are exact multiples of 60 get a label, so fractional x never
                // does; e.g. x 120 with 150 labels returns timeList.get(120), and with 100 labels
                // the modulo wraps it to index 20. An empty timeList yields a blank label.
                if (value % 60 == 0 && timeList.size() > 0) {
                    return timeList.get((int) value % timeList.size());
                }
                return "";
            }
        });

        //设置Y轴
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextColor(Color.GRAY);//坐标轴文字颜色
        leftAxis.setGridColor(Color.GRAY);//网格线颜色
        leftAxis.setAxisLineWidth(1.2f);//坐标轴粗细
        leftAxis.setAxisLineColor(Color.LTGRAY);//坐标轴颜色
        leftAxis.setSpaceBottom(10f);//y轴坐标最小值相对于坐标轴底部的空间

        // Reads the rightAxis field, so it needs a constructor that assigned it.
        rightAxis.setEnabled(false);//设置右边Y轴不可用
    }

    /**
     * Same styling as initLineChart, but the marker view also receives names and valueFloatList,
     * five labels are requested and the first and last labels are kept inside the chart; pairs
     * with the four-argument constructor, whose names feed the marker.
     */
    public void initLineChartMG() {
        //创建MyMarkerView前的数据准备
        MyMarkerViewMG mv = new MyMarkerViewMG(context, R.layout.layout_custom_marker_view_pt, names, timeList, unitList, valueFloatList);
        // Lets the marker view know the chart it is drawn on.
        mv.setChartView(lineChart); // For bounds control
        //创建MyMarkerView填充MarkerView
        lineChart.setMarkerView(mv);
        lineChart.setDrawBorders(false);//图表外边框
        lineChart.setBorderColor(Color.LTGRAY);//图表外边框颜色

        lineChart.setDrawGridBackground(false);//设置是否应该绘制网格背景
        lineChart.setGridBackgroundColor(0xFFEEEE);//设置网格背景颜色。这只有当setdrawgridbackground（）被调用为真
        Description description0 = new Description();//设置图标描述
        description0.setTextColor(0xFFEAEAEA);
        description0.setText("");
        lineChart.setContentDescription("Chart Data Content");//设置图表内容说明
        lineChart.setDescription(description0);
        lineChart.setNoDataText("No data");//没数据时显示的文字
        lineChart.setNoDataTextColor(Color.BLACK);//没数据时显示文字的颜色
        lineChart.invalidate();

        // enable / disable interactions
        lineChart.setTouchEnabled(true);//触屏事件
        lineChart.setDragEnabled(true);//拖拽
        lineChart.setScaleEnabled(true);//缩放
        lineChart.setPinchZoom(false);//设置x轴和y轴能否同时缩放。默认是否
        lineChart.setEnabled(false);//设置控件不可用
        lineChart.setHighlightPerDragEnabled(true);//能否拖拽高亮线
        lineChart.setHighlightPerTapEnabled(true);//设置能否点击点高亮事件（高亮线）

        Legend legend = lineChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);//图例在图表中的垂直位置
        legend.setForm(Legend.LegendForm.LINE);//设置图例的样式
        legend.setFormSize(6f);//图例形状大小
        legend.setTextColor(Color.BLACK);//图例的颜色
        legend.setEnabled(false);//不显示图例

        lineChart.setExtraBottomOffset(15f);

        Transformer trans = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        CustomXAxisRenderer customXAxisRenderer = new CustomXAxisRenderer(lineChart.getViewPortHandler(),
                lineChart.getXAxis(), trans);
        //设置自定义的绘制渲染器
        lineChart.setXAxisRenderer(customXAxisRenderer);

        // 设置X轴的数据
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴数据在图表中的位置
        xAxis.setDrawGridLines(false);//不绘制网格线
        xAxis.setDrawAxisLine(true);//绘制坐标线
        xAxis.setAxisLineWidth(1.2f);//坐标轴粗细
        xAxis.setAxisLineColor(Color.LTGRAY);//坐标轴颜色
        xAxis.setTextColor(Color.GRAY);//坐标轴文字颜色
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);//设置间隔
        xAxis.setAvoidFirstLastClipping(true);//避免首尾标签在图表边缘被裁剪
        xAxis.setAxisMinimum(0);//x坐标轴最小值
        xAxis.setLabelCount(5, false);//x坐标轴值数量

        // 每60个点显示一次时间标签
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value % 60 == 0 && timeList.size() > 0) {
                    return timeList.get((int) value % timeList.size());
                }
                return "";
            }
        });

        //设置Y轴
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextColor(Color.GRAY);//坐标轴文字颜色
        leftAxis.setGridColor(Color.GRAY);//网格线颜色
        leftAxis.setAxisLineWidth(1.2f);//坐标轴粗细
        leftAxis.setAxisLineColor(Color.LTGRAY);//坐标轴颜色
        leftAxis.setSpaceBottom(10f);//y轴坐标最小值相对于坐标轴底部的空间

        // Hides the right axis, so every line here is read against the left scale.
        rightAxis.setEnabled(false);//设置右边Y轴不可用
    }

    /**
     * Same setup as initLineChartMG with its own marker layout, plus a left-axis formatter that
     * prints values according to the first recorded unit.
     */
    public void initLineChartRCS() {
        //创建MyMarkerView前的数据准备
        MyMarkerViewRCS mv = new MyMarkerViewRCS(context, R.layout.layout_custom_marker_view_rcs, names, timeList, unitList, valueFloatList);
        mv.setChartView(lineChart); // For bounds control
        //创建MyMarkerView填充MarkerView
        lineChart.setMarkerView(mv);
        lineChart.setDrawBorders(false);//图表外边框
        lineChart.setBorderColor(Color.LTGRAY);//图表外边框颜色

        lineChart.setDrawGridBackground(false);//设置是否应该绘制网格背景
        lineChart.setGridBackgroundColor(0xFFEEEE);//设置网格背景颜色。这只有当setdrawgridbackground（）被调用为真
        Description description0 = new Description();//设置图标描述
        description0.setTextColor(0xFFEAEAEA);
        description0.setText("");
        lineChart.setContentDescription("Chart Data Content");//设置图表内容说明
        lineChart.setDescription(description0);
        lineChart.setNoDataText("No data");//没数据时显示的文字
        lineChart.setNoDataTextColor(Color.BLACK);//没数据时显示文字的颜色
        lineChart.invalidate();

        // enable / disable interactions
        lineChart.setTouchEnabled(true);//触屏事件
        lineChart.setDragEnabled(true);//拖拽
        lineChart.setScaleEnabled(true);//缩放
        lineChart.setPinchZoom(false);//设置x轴和y轴能否同时缩放。默认是否
        lineChart.setEnabled(false);//设置控件不可用
        lineChart.setHighlightPerDragEnabled(true);//能否拖拽高亮线
        lineChart.setHighlightPerTapEnabled(true);//设置能否点击点高亮事件（高亮线）

        Legend legend = lineChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);//图例在图表中的垂直位置
        legend.setForm(Legend.LegendForm.LINE);//设置图例的样式
        legend.setFormSize(6f);//图例形状大小
        legend.setTextColor(Color.BLACK);//图例的颜色
        legend.setEnabled(false);//不显示图例

        lineChart.setExtraBottomOffset(15f);

        Transformer trans = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        CustomXAxisRenderer customXAxisRenderer = new CustomXAxisRenderer(lineChart.getViewPortHandler(),
                lineChart.getXAxis(), trans);
        //设置自定义的绘制渲染器
        lineChart.setXAxisRenderer(customXAxisRenderer);

        // 设置X轴的数据
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴数据在图表中的位置
        xAxis.setDrawGridLines(false);//不绘制网格线
        xAxis.setDrawAxisLine(true);//绘制坐标线
        xAxis.setAxisLineWidth(1.2f);//坐标轴粗细
        xAxis.setAxisLineColor(Color.LTGRAY);//坐标轴颜色
        xAxis.setTextColor(Color.GRAY);//坐标轴文字颜色
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);//设置间隔
        xAxis.setAvoidFirstLastClipping(true);//避免首尾标签在图表边缘被裁剪
        xAxis.setAxisMinimum(0);//x坐标轴最小值
        xAxis.setLabelCount(5, false);//x坐标轴值数量

        // 每60个点显示一次时间标签
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value % 60 == 0 && timeList.size() > 0) {
                    return timeList.get((int) value % timeList.size());
                }
                return "";
            }
        });

        //设置Y轴
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextColor(Color.GRAY);//坐标轴文字颜色
        leftAxis.setGridColor(Color.GRAY);//网格线颜色
        leftAxis.setAxisLineWidth(1.2f);//坐标轴粗细
        leftAxis.setAxisLineColor(Color.LTGRAY);//坐标轴颜色
        leftAxis.setSpaceBottom(10f);//y轴坐标最小值相对于坐标轴底部的空间
        // 按第一个单位格式化重量
        leftAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only the first recorded unit decides the format, so later points with another
                // unit do not change the labels. Units match by substring in the order kg, lbs,
                // oz; anything else, or no unit yet, prints the raw float, e.g. 12.5 becomes
                // "12.5".
                if (!unitList.isEmpty()) {
                    String unit = unitList.get(0);
                    if (unit.contains("kg")) {
                        return WeightUnitUtil.convertWeight(value, "kg");
                    } else if (unit.contains("lbs")) {
                        return WeightUnitUtil.convertWeight(value, "lbs");
                    } else if (unit.contains("oz")) {
                        return WeightUnitUtil.convertWeight(value, "oz");
                    }
                }
                return String.valueOf(value);

            }
        });

        rightAxis.setEnabled(false);//设置右边Y轴不可用
    }

    /**
     * Landscape styling without a marker view: darker axis colours, no left axis line and no fixed
     * label count. It disables the right axis, which the landscape constructor then turns back on.
     */
    private void initLineChartLand() {
        lineChart.setDrawBorders(false);//图表外边框
        lineChart.setBorderColor(Color.LTGRAY);//图表外边框颜色

        lineChart.setDrawGridBackground(false);//设置是否应该绘制网格背景
        lineChart.setGridBackgroundColor(0xFFEEEE);//设置网格背景颜色。这只有当setdrawgridbackground（）被调用为真
        Description description0 = new Description();//设置图标描述
        description0.setTextColor(0xFFEAEAEA);
        description0.setText("");
        lineChart.setContentDescription("Chart Data Content");//设置图表内容说明
        lineChart.setDescription(description0);
        lineChart.setNoDataText("No data");//没数据时显示的文字
        lineChart.setNoDataTextColor(Color.BLACK);//没数据时显示文字的颜色
        lineChart.invalidate();

        // enable / disable interactions
        lineChart.setTouchEnabled(true);//触屏事件
        lineChart.setDragEnabled(true);//拖拽
        lineChart.setScaleEnabled(true);//缩放
        lineChart.setPinchZoom(false);//设置x轴和y轴能否同时缩放。默认是否
        lineChart.setEnabled(false);//设置控件不可用
        lineChart.setHighlightPerDragEnabled(true);//能否拖拽高亮线
        lineChart.setHighlightPerTapEnabled(true);//设置能否点击点高亮事件（高亮线）

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);//不显示图例

        lineChart.setExtraBottomOffset(15f);

        Transformer trans = lineChart.getTransformer(YAxis.AxisDependency.LEFT);
        CustomXAxisRenderer customXAxisRenderer = new CustomXAxisRenderer(lineChart.getViewPortHandler(),
                lineChart.getXAxis(), trans);
        //设置自定义的绘制渲染器
        lineChart.setXAxisRenderer(customXAxisRenderer);

        // 设置X轴的数据
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴数据在图表中的位置
        xAxis.setDrawGridLines(false);//不绘制网格线
        xAxis.setDrawAxisLine(true);//绘制坐标线
        xAxis.setAxisLineWidth(1.2f);//坐标轴粗细
        xAxis.setAxisLineColor(Color.DKGRAY);//坐标轴颜色
        xAxis.setTextColor(Color.GRAY);//坐标轴文字颜色
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);//设置间隔
        xAxis.setAvoidFirstLastClipping(true);//避免首尾标签在图表边缘被裁剪

        xAxis.setAxisMinimum(0);//x坐标轴最小值

        // 每60个点显示一次时间标签
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value % 60 == 0 && timeList.size() > 0) {
                    return timeList.get((int) value % timeList.size());
                }
                return "";
            }
        });

        //设置Y轴
        leftAxis.setDrawGridLines(true);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextColor(Color.GRAY);//坐标轴文字颜色
        leftAxis.setGridColor(Color.DKGRAY);//网格线颜色
        leftAxis.setAxisLineWidth(1.2f);//坐标轴粗细
        leftAxis.setAxisLineColor(Color.DKGRAY);//坐标轴颜色
        leftAxis.setSpaceBottom(10f);//y轴坐标最小值相对于坐标轴底部的空间

        rightAxis.setEnabled(false);//设置右边Y轴不可用
    }

    /**
     * Reaches the axes through the chart's getters; the leftAxis field refers to the same left
     * axis, so the add methods can still read its maximum although it is hidden.
     */
    private void initLineChartHome() {
        lineChart.setDrawGridBackground(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getXAxis().setEnabled(false);
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
    }

    /**
     * Unlike the other single-line sets, this one is red, draws hollow circles and prints values
     * above points.
     */
    private void initLineDataSetHome() {
        lineDataSet = new LineDataSet(null, "");
        lineDataSet.setLineWidth(1.5f);//设置折线的宽度
        lineDataSet.setColor(Color.RED);//设置折线颜色
        lineDataSet.setHighLightColor(Color.RED);//设置被点击时高亮的颜色
        lineDataSet.setCircleRadius(2.5f);//设置圆点半径
        lineDataSet.setCircleColor(Color.RED);
        lineDataSet.setDrawCircles(true);//是否绘制圆点
        lineDataSet.setDrawCircleHole(true);//是否绘制空心圆点

        //设置Y轴依赖关系（根据左侧Y轴来绘制）
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawValues(true);//drawValues 用于设置是否显示点的上方文字


        // An empty container is attached now so the add methods have a lineData to call; the set
        // is added on the first plotted point.
        lineData = new LineData();

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * 设置线的属性
     */
    // 一条线
    private void initLineDataSet() {
        lineDataSet = new LineDataSet(null, name);
        lineDataSet.setLineWidth(1.5f);//设置折线的宽度
        lineDataSet.setColor(color);//设置折线颜色
        lineDataSet.setHighLightColor(color);//设置被点击时高亮的颜色
        lineDataSet.setCircleRadius(2.5f);//设置圆点半径
        lineDataSet.setCircleColor(color);
        lineDataSet.setDrawCircles(false);//是否绘制圆点
        lineDataSet.setDrawCircleHole(false);//是否绘制空心圆点

        //设置Y轴依赖关系（根据左侧Y轴来绘制）
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawValues(false);//drawValues 用于设置是否显示点的上方文字

        // An empty container is attached at once; the set joins it when the first value is
        // plotted.
        lineData = new LineData();

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * 设置线的属性
     */
    // 一条线
    // 圆滑曲线
    private void initLineDataSet(float width) {
        lineDataSet = new LineDataSet(null, name);
        lineDataSet.setLineWidth(width);//设置折线的宽度
        lineDataSet.setColor(color);//设置折线颜色
        lineDataSet.setHighLightColor(color);//设置被点击时高亮的颜色
        lineDataSet.setCircleRadius(2.5f);//设置圆点半径
        lineDataSet.setCircleColor(color);
        lineDataSet.setDrawCircles(false);//是否绘制圆点
        lineDataSet.setDrawCircleHole(false);//是否绘制空心圆点

        //设置Y轴依赖关系（根据左侧Y轴来绘制）
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawValues(false);//drawValues 用于设置是否显示点的上方文字
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        lineData = new LineData();

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * 更新 lineDataSet 的属性
     *
     * @param name  折线名字
     * @param color 折线颜色
     */
    public void updateLineDataSet(String name, int color) {
        timeList.clear();
        lineDataSet = new LineDataSet(null, name);
        lineDataSet.setLineWidth(1.5f);//设置折线的宽度
        lineDataSet.setColor(color);//设置折线颜色
        lineDataSet.setHighLightColor(color);//设置被点击时高亮的颜色
        lineDataSet.setCircleRadius(2.5f);//设置圆点半径
        lineDataSet.setCircleColor(color);
        lineDataSet.setDrawCircles(false);//是否绘制圆点
        lineDataSet.setDrawCircleHole(false);//是否绘制空心圆点
        //设置Y轴依赖关系（根据左侧Y轴来绘制）
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawValues(false);//drawValues 用于设置是否显示点的上方文字


        lineData = new LineData();

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Builds one left-axis Bezier set per name, coloured by the same index, plus one empty history
     * list per line in valueFloatList for addEntryListNew. The sets stay out of lineData until an
     * add method wraps lineDataSets in a new LineData.
     */
    public void initLineDataSetMulti() {
        timeList.clear();
        // names、colors必须一一对应
        for (int i = 0; i < names.size(); i++) {
            lineDataSet = new LineDataSet(null, names.get(i));
            lineDataSet.setLineWidth(1.5f);//设置折线的宽度
            lineDataSet.setColor(colors.get(i));//设置折线颜色
            lineDataSet.setHighLightColor(colors.get(i));//设置被点击时高亮的颜色
            lineDataSet.setCircleRadius(2.5f);//设置圆点半径
            lineDataSet.setCircleColor(colors.get(i));
            lineDataSet.setDrawCircles(false);//是否绘制圆点
            lineDataSet.setDrawCircleHole(false);//是否绘制空心圆点


            lineDataSet.setDrawValues(false);//drawValues 用于设置是否显示点的上方文字
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            //设置Y轴依赖关系（根据左侧Y轴来绘制）
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            lineDataSet.setValueTextSize(10f);
            // Appends rather than replaces, so running this twice leaves two sets per name in
            // lineDataSets.
            lineDataSets.add(lineDataSet);
            valueFloatList.add(new ArrayList<Float>());
        }
        // Empty container for now; addEntry(List) or addEntryList rebuilds it around lineDataSets
        // on the first point.
        lineData = new LineData();

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Builds one Bezier set per name; it creates no history lists in valueFloatList, so it pairs
     * with addEntryTH rather than addEntryListNew.
     */
    public void initLineDataSetTH() {
        timeList.clear();
        // names、colors必须一一对应
        for (int i = 0; i < names.size(); i++) {
            lineDataSet = new LineDataSet(null, names.get(i));
            lineDataSet.setLineWidth(1.5f);//设置折线的宽度
            lineDataSet.setColor(colors.get(i));//设置折线颜色
            lineDataSet.setHighLightColor(colors.get(i));//设置被点击时高亮的颜色
            lineDataSet.setCircleRadius(2.5f);//设置圆点半径
            lineDataSet.setCircleColor(colors.get(i));
            lineDataSet.setDrawCircles(false);//是否绘制圆点
            lineDataSet.setDrawCircleHole(false);//是否绘制空心圆点


            lineDataSet.setDrawValues(false);//drawValues 用于设置是否显示点的上方文字
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            //设置Y轴依赖关系：第一条线用左轴，其余用右轴

            if (i == 0) {
                lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            } else {
                lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            }

            lineDataSet.setValueTextSize(10f);
            lineDataSets.add(lineDataSet);
        }
        lineData = new LineData();

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Builds one unnamed Bezier set per colour for the landscape constructor.
     */
    public void initLineDataSetLand() {
        timeList.clear();
        for (int i = 0; i < colors.size(); i++) {
            lineDataSet = new LineDataSet(null, "");
            lineDataSet.setLineWidth(1.5f);//设置折线的宽度
            lineDataSet.setColor(colors.get(i));//设置折线颜色
            lineDataSet.setHighLightColor(colors.get(i));//设置被点击时高亮的颜色
            lineDataSet.setCircleRadius(2.5f);//设置圆点半径
            lineDataSet.setCircleColor(colors.get(i));
            lineDataSet.setDrawCircles(false);//是否绘制圆点
            lineDataSet.setDrawCircleHole(false);//是否绘制空心圆点


            lineDataSet.setDrawValues(false);//drawValues 用于设置是否显示点的上方文字
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            //设置Y轴依赖关系：前两条线用左轴，其余用右轴

            if (i < 2) {
                lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            } else {
                lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            }

            lineDataSet.setValueTextSize(10f);
            lineDataSets.add(lineDataSet);
        }

        // Empty container attached for now; the list-based add methods rebuild it around
        // lineDataSets on the first point.
        lineData = new LineData();

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * 向LineChart中动态添加数据
     *
     * @param value 要添加的数据
     */
    public void addEntry(float value, String unitStr) {
        // 一组Y轴的值有一个Entry对象
        if (TextUtils.isEmpty(unitStr)) unitStr = "";
        // Unit, time and raw value are recorded before the range check, so a dropped value still
        // adds a label and advances x: after values 5, 40000 and 6 the plotted points sit at x 0
        // and 2.
        unitList.add(unitStr);
        String time = df.format(System.currentTimeMillis());
        timeList.add(time);
        valueList.add(value);
        // Only values below 32757 are plotted; anything at or above stays in the lists without an
        // entry.
        if (value < 32757) {
            // An empty set is taken as not yet attached, so it joins lineData on the first plotted
            // point; after clear() empties it and lineData drops its sets, the next point attaches
            // it again.
            if (lineDataSet.getEntryCount() == 0) {
                lineData.addDataSet(lineDataSet);
                lineChart.setData(lineData);
            }

            Log.d(TAG, "addEntry -> y ->" + value);
            // x is the index of the label just appended, timeList.size() - 1.
            Entry entry = new Entry(timeList.size() - 1, value);

            // The single line always sits at data-set index 0.
            lineData.addEntry(entry, 0);//dataSetIndex表示指定的数据集
            // If a maximum fixed by setYAxis is below the new value, the fixed maximum is released
            // so the axis can grow to fit the data again.
            if (value>leftAxis.getAxisMaximum()){
                leftAxis.resetAxisMaximum();
            }

            // Both notifications are needed: the data recomputes its ranges, then the chart
            // recomputes its axes and offsets.
            lineData.notifyDataChanged();//通知LineChart
            lineChart.notifyDataSetChanged();//通知lineChart

            // limit the number of visible entries
            lineChart.setVisibleXRangeMinimum(120);

            lineChart.invalidate();
        }

    }

    /**
     * 向LineChart中动态添加数据
     *
     * @param value 要添加的数据
     */
    public void addEntrySVP(float value, String unitStr) {
        // 一组Y轴的值有一个Entry对象
        if (TextUtils.isEmpty(unitStr)) unitStr = "";
        // Same flow as addEntry(float, String), with the cut-off raised to values below 65535.
        unitList.add(unitStr);
        String time = df.format(System.currentTimeMillis());
        timeList.add(time);
        valueList.add(value);
        // Values of 65535 or more are recorded but not plotted.
        if (value < 65535) {
            if (lineDataSet.getEntryCount() == 0) {
                lineData.addDataSet(lineDataSet);
                lineChart.setData(lineData);
            }

            Log.d(TAG, "addEntry -> y ->" + value);
            Entry entry = new Entry(timeList.size() - 1, value);

            lineData.addEntry(entry, 0);//dataSetIndex表示指定的数据集
            if (value>leftAxis.getAxisMaximum()){
                leftAxis.resetAxisMaximum();
            }

            lineData.notifyDataChanged();//通知LineChart
            lineChart.notifyDataSetChanged();//通知lineChart

            // limit the number of visible entries
            lineChart.setVisibleXRangeMinimum(120);

            lineChart.invalidate();
        }

    }

    /**
     * 向LineChart中动态添加数据
     *
     * @param value 要添加的数据
     */
    public void addEntryVGW760Pro(float value, String unitStr) {
        // 一组Y轴的值有一个Entry对象
        if (TextUtils.isEmpty(unitStr)) unitStr = "";
        // Same flow as addEntry(float, String) but with no cut-off; every value is plotted.
        unitList.add(unitStr);
        String time = df.format(System.currentTimeMillis());
        timeList.add(time);
        valueList.add(value);
        if (lineDataSet.getEntryCount() == 0) {
            lineData.addDataSet(lineDataSet);
            lineChart.setData(lineData);
        }

        Log.d(TAG, "addEntry -> y ->" + value);
        Entry entry = new Entry(timeList.size() - 1, value);

        lineData.addEntry(entry, 0);//dataSetIndex表示指定的数据集
        if (value>leftAxis.getAxisMaximum()){
            leftAxis.resetAxisMaximum();
        }

        lineData.notifyDataChanged();//通知LineChart
        lineChart.notifyDataSetChanged();//通知lineChart

        // limit the number of visible entries
        lineChart.setVisibleXRangeMinimum(120);

        lineChart.invalidate();

    }

    /**
     * 向LineChart中动态添加数据
     *
     * @param value1
     * @param value2 要添加的数据
     */
    public void addEntryNew(float value1, float value2, String unitStr) {
        // 一组Y轴的值有一个Entry对象
        if (TextUtils.isEmpty(unitStr)) unitStr = "";
        // Only value2 goes into valueList while value1 is plotted, so the test below compares the
        // previous value2 with the new value1.
        unitList.add(unitStr);
        String time = df.format(System.currentTimeMillis());
        timeList.add(time);
        valueList.add(value2);

        // A new segment starts when the previous stored value and the new value1 differ in whether
        // they equal 32757: stored 32757 then value1 20 opens an unnamed set holding 20, and
        // stored 20 then value1 32757 opens one holding a NaN point.
        if (valueList.size() > 1 && ((valueList.get(valueList.size() - 2) == 32757f && value1 != 32757f) || (valueList.get(valueList.size() - 2) != 32757f && value1 == 32757f))) {
            // 有效值与无效值交替时，新建一个数据集
            if (value1 != 32757f) {
                // New segments are unnamed, so the helper hides their legend form and only the
                // first set carries the line name.
                lineData.addDataSet(lineDataSet(null, color));
                lineChart.setData(lineData);

                Log.d(TAG, "addEntry -> y ->" + value1);
                Entry entry = new Entry(timeList.size() - 1, value1);
                // The point always goes into the last data set, which is the segment just opened.
                lineData.getDataSetByIndex(lineData.getDataSetCount()-1).addEntry(entry);
                if (value1>leftAxis.getAxisMaximum()){
                    leftAxis.resetAxisMaximum();
                }
            } else {
                lineData.addDataSet(lineDataSet(null, color));
                lineChart.setData(lineData);
                Log.d(TAG, "addEntry -> y ->" + value1);
                // A NaN y keeps this x slot in the segment without drawing a value.
                Entry entry = new Entry(timeList.size() - 1, Float.NaN);
                lineData.getDataSetByIndex(lineData.getDataSetCount()-1).addEntry(entry);
            }
        } else {
            if (value1 != 32757f) {
                // The very first point creates the named set; later points keep filling the
                // current last set.
                if (lineData.getDataSetCount() == 0) {
                    lineData.addDataSet(lineDataSet(name, color));
                    lineChart.setData(lineData);
                }

                Log.d(TAG, "addEntry -> y ->" + value1);
                Entry entry = new Entry(timeList.size() - 1, value1);

                lineData.getDataSetByIndex(lineData.getDataSetCount()-1).addEntry(entry);
                if (value1>leftAxis.getAxisMaximum()){
                    leftAxis.resetAxisMaximum();
                }
            } else {
                if (lineData.getDataSetCount() == 0) {
                    lineData.addDataSet(lineDataSet(name, color));
                    lineChart.setData(lineData);
                }
                Log.d(TAG, "addEntry -> y ->" + value1);
                // The 32757 case stores NaN instead of the raw value, so it is never drawn.
                Entry entry = new Entry(timeList.size() - 1, Float.NaN);
                lineData.getDataSetByIndex(lineData.getDataSetCount()-1).addEntry(entry);
            }

        }

        lineData.notifyDataChanged();//通知LineChart
        lineChart.notifyDataSetChanged();//通知lineChart

        // limit the number of visible entries
        lineChart.setVisibleXRangeMinimum(120);

        lineChart.invalidate();

    }

    /**
     * 以对数刻度添加一个点
     *
     * @param y0
     * @param y1
     */
    public void addEntry(float y0, float y1, String noun) {
        // 一组Y轴的值有一个Entry对象
        if (lineDataSet.getEntryCount() == 0) {
            // The single set is attached before the unit is checked, on the first call or after
            // clear() has emptied it.
            lineData.addDataSet(lineDataSet);
            lineChart.setData(lineData);
        }

        if (TextUtils.isEmpty(noun)) {
            noun = "";
        }

        // The inHg reading is shifted before the logarithm, e.g. -10 becomes 19.9212.
        if (noun.equals("inHg")) {
            y0 += 29.9212f;//在 inHg时，负压是正数，但其数当做负数算的
        }
        // log10(0) is negative infinity, so zero becomes a unit-specific floor: 1 plots at 0, 0.1
        // at -1, 0.001 at -3 and 0.0001 at -4. Units not listed keep 0, and a negative y0 gives
        // NaN from log10.
        if (y0 == 0) { //过滤一些气泡显示时0的情况
            switch (noun) {
                case "micron":
                case "mTorr":
                    y0 = 1f;
                    break;
                case "Torr":
                case "inHg":
                case "mbar":
                    y0 = 0.001f;
                    break;
                case "Pa":
                    y0 = 0.1f;
                    break;
                case "kPa":
                case "psia":
                    y0 = 0.0001f;
                    break;
            }
        }

        Log.d(TAG, "addEntry -> y ->" + y0);
        // Here x is timeList.size() taken before the label is appended, so the point and its label
        // still share an index; the plotted y is log10(y0), e.g. 1000 micron plots at 3.
        Entry entry = new Entry(timeList.size(), (float) Math.log10(y0));
        lineData.addEntry(entry, 0);

        // y1, not the plotted y0, is what goes into valueList.
        unitList.add(noun);
        String time = df.format(System.currentTimeMillis());
        timeList.add(time);
        valueList.add(y1);

        lineData.notifyDataChanged();
        lineChart.notifyDataSetChanged();//通知lineChart

        // limit the number of visible entries
        lineChart.setVisibleXRangeMinimum(120);

        lineChart.invalidate();
    }

    /**
     * 添加两条以上的线，多个Y轴的值需要一次性set进值
     *
     * @param yList y轴上的数据集合
     */
    public void addEntry(List<Float> yList) {
        // Any still-empty set rebuilds lineData around lineDataSets, attaching all lines at once;
        // once every set has a point this is skipped, but a yList shorter than the set count keeps
        // the rebuild happening.
        for (int i = 0; i < lineDataSets.size(); i++) {
            if (lineDataSets.get(i).getEntryCount() == 0) {
                lineData = new LineData(lineDataSets);
                lineChart.setData(lineData);
            }
        }
        for (int i = 0; i < yList.size(); i++) {
            // Element i goes to set i at x timeList.size(), so all lines share the x of the label
            // appended below.
            Entry entry = new Entry(timeList.size(), yList.get(i));
            lineData.addEntry(entry, i);
            lineData.notifyDataChanged();
        }
        String time = df.format(System.currentTimeMillis());
        timeList.add(time);
        // Stores the caller's list object itself as one row, so later changes the caller makes to
        // that list show up here.
        valueFloatList.add(yList);

        lineChart.notifyDataSetChanged();

        // limit the number of visible entries
        lineChart.setVisibleXRangeMinimum(120);

        lineChart.invalidate();
    }

    /**
     * Reads sets 0 and 1, so lineDataSets must hold at least two sets, as initLineDataSetTH or the
     * landscape setup builds them.
     */
    public void addEntryTH(List<Float> yList, List<Float> valueList, List<String> unitList) {
        if (lineDataSets.get(0).getEntryCount() == 0) {
            lineData = new LineData(lineDataSets);
            lineChart.setData(lineData);
        }
        if (lineDataSets.get(1).getEntryCount() == 0) {
            lineData = new LineData(lineDataSets);
            lineChart.setData(lineData);
        }
        // The parameters valueList and unitList shadow the fields, so the field lists are not
        // appended to here; each value is joined with its unit, e.g. 23.5 and "°C" give "23.5°C".
        List<String> items = new ArrayList<>();
        for (int i = 0; i < yList.size(); i++) {
            // All lines share x = timeList.size(), the index of the label appended after the loop.
            Entry entry = new Entry(timeList.size(), yList.get(i));
            lineData.addEntry(entry, i);
            lineData.notifyDataChanged();
            items.add(valueList.get(i) + unitList.get(i));
        }
        String time = df.format(System.currentTimeMillis());
        timeList.add(time);
        valueStrList.add(items);
        lineChart.notifyDataSetChanged();

        // limit the number of visible entries
        lineChart.setVisibleXRangeMinimum(120);

        lineChart.invalidate();
    }

    /**
     * Only set 0 is checked for emptiness before lineData is rebuilt around lineDataSets.
     */
    public void addEntryList(List<Float> values) {
        if (lineDataSets.get(0).getEntryCount() == 0) {
            lineData = new LineData(lineDataSets);
            lineChart.setData(lineData);
        }
        for (int i = 0; i < values.size(); i++) {
            // Each line's x is its own entry count, e.g. a set holding 7 entries gets its new
            // point at x 7, independent of timeList.
            Entry entry = new Entry(lineDataSets.get(i).getEntryCount(), values.get(i));
            lineData.addEntry(entry, i);
            lineData.notifyDataChanged();
        }
        String time = df.format(System.currentTimeMillis());
        timeList.add(time);
        lineChart.notifyDataSetChanged();

        // limit the number of visible entries
        lineChart.setVisibleXRangeMinimum(120);

        lineChart.invalidate();
    }

    /**
     * Rebuilds every set on each call: each value is appended to its line's history in
     * valueFloatList, that history is split at NaN gaps by getEntriesMap, and one set is made per
     * segment. valueFloatList needs one history per value index, as initLineDataSetMulti creates.
     */
    public void addEntryListNew(List<Float> values) {
        String time = df.format(System.currentTimeMillis());
        timeList.add(time);
        // Clearing lineDataSets drops the fixed sets from initLineDataSetMulti; from here it only
        // holds segment sets rebuilt from the histories.
        lineDataSets.clear();
        for (int i = 0; i < values.size(); i++) {

            float value = values.get(i);
            Log.d(TAG, "addEntry -> y ->" + value);
            valueFloatList.get(i).add(value);
            Map<Integer, ArrayList<Entry>> entriesMap = getEntriesMap(valueFloatList.get(i));
            for (Integer key : entriesMap.keySet()) {
                LineDataSet iLineDataSet = new LineDataSet(entriesMap.get(key), "");
                iLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                iLineDataSet.setLabel(names.get(i));
                // Only segment 0 of each line shows a legend form, so a line split into several
                // segments is not repeated in the legend.
                if (key == 0) {
                    iLineDataSet.setForm(Legend.LegendForm.LINE);
                } else {
                    iLineDataSet.setForm(Legend.LegendForm.NONE);
                }
                ChartUtil.setUpLineDataSet(iLineDataSet, colors.get(i));
                lineDataSets.add(iLineDataSet);
            }
        }
        Log.d(TAG, "lineDataSets size -> " + lineDataSets.size());
        // A fresh LineData replaces the old one on every call; segment x values are history
        // positions, matching label indices when each call adds one point.
        lineData = new LineData(lineDataSets);
        Log.d(TAG, "lineData size -> " + lineData.getDataSetCount());
        lineChart.setData(lineData);

        // limit the number of visible entries
        lineChart.setVisibleXRangeMinimum(120);
        lineChart.invalidate();
    }

    /**
     * Same rebuild as addEntryListNew(values), and also records one unit per call for the marker
     * and the RCS axis formatter.
     */
    public void addEntryListNew(List<Float> values, String unit) {
        String time = df.format(System.currentTimeMillis());
        timeList.add(time);
        unitList.add(unit);
        lineDataSets.clear();
        for (int i = 0; i < values.size(); i++) {

            float value = values.get(i);
            Log.d(TAG, "addEntry -> y ->" + value);
            // Fails if valueFloatList has no history at index i, e.g. when initLineDataSetMulti
            // was not run for at least this many names.
            valueFloatList.get(i).add(value);
            Map<Integer, ArrayList<Entry>> entriesMap = getEntriesMap(valueFloatList.get(i));
            for (Integer key : entriesMap.keySet()) {
                LineDataSet iLineDataSet = new LineDataSet(entriesMap.get(key), "");
                iLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                iLineDataSet.setLabel(names.get(i));
                if (key == 0) {
                    iLineDataSet.setForm(Legend.LegendForm.LINE);
                } else {
                    iLineDataSet.setForm(Legend.LegendForm.NONE);
                }
                ChartUtil.setUpLineDataSet(iLineDataSet, colors.get(i));
                lineDataSets.add(iLineDataSet);
            }
        }

        Log.d(TAG, "lineDataSets size -> " + lineDataSets.size());
        // New container around the rebuilt segment sets; clear() later checks whether lineData
        // still shares this list.
        lineData = new LineData(lineDataSets);
        Log.d(TAG, "lineData size -> " + lineData.getDataSetCount());
        lineChart.setData(lineData);

        // limit the number of visible entries
        lineChart.setVisibleXRangeMinimum(120);
        lineChart.invalidate();
    }

    /**
     * 按NaN与非NaN把数据切分为连续的段
     */
    public Map<Integer, ArrayList<Entry>> getEntriesMap(List<Float> values) {
        // Splits values into runs of NaN and non-NaN, keyed 0, 1, 2 in order: [1, 2, NaN, NaN, 3]
        // gives {0: 1 and 2 at x 0 and 1, 1: NaN at x 2 and 3, 2: 3 at x 4}. An empty list returns
        // an empty map.
        Map<Integer, ArrayList<Entry>> result = new HashMap<>();
        ArrayList<Entry> items = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < values.size(); i++) {
            Float value = values.get(i);
            if (value.isNaN()) {
                // A NaN closes a run of real values; consecutive NaNs stay together in one run.
                if (items.size() > 0 && (!Float.isNaN(items.get(items.size() - 1).getY()))) {
                    result.put(count++, items);
                    items = new ArrayList<>();
                }
                items.add(new Entry(i, Float.NaN));
            } else {
                // A real value closes a run of NaNs in the same way.
                if (items.size() > 0 && Float.isNaN(items.get(items.size() - 1).getY())) {
                    result.put(count++, items);
                    items = new ArrayList<>();
                }
                items.add(new Entry(i, value));
            }
            // The last element flushes the open run under the current key.
            if (i == values.size() - 1) {
                result.put(count, items);
            }
        }
        return result;
    }

    /**
     * 清空曲线上的所有点
     */
    public void clear() {
        // Empties every set currently attached, which includes lineDataSet or the lineDataSets
        // members when they are in lineData.
        for (ILineDataSet set : lineData.getDataSets()) {
            set.clear();
        }
        // If lineData holds the very lineDataSets list, it is swapped for a fresh LineData so that
        // clearValues below does not empty lineDataSets itself; the cleared sets remain there for
        // the next add to reattach.
        if (lineData.getDataSets() == lineDataSets) {
            lineData = new LineData();
            lineChart.setData(lineData);
        }
        // Removes all sets from lineData; in single-line mode the next add then sees zero entries
        // and attaches lineDataSet again.
        lineData.clearValues();
        lineData.notifyDataChanged();
        lineChart.notifyDataSetChanged();
    }

    /**
     * 动态设置Y轴的值
     *
     * @param max        最大值
     * @param min        最小值
     * @param labelCount 等分个数
     */
    public void setYAxis(float max, float min, int labelCount) {
        // Reversed bounds are ignored without change; equal bounds pass through.
        if (max < min) {
            return;
        }
        leftAxis.setAxisMaximum(max);
        leftAxis.setAxisMinimum(min);
        // With force set to false the library may adjust the count to suit the range.
        leftAxis.setLabelCount(labelCount, false);

        // Both axes get the same range, so right-axis lines in the TH and landscape modes share
        // the left scale.
        rightAxis.setAxisMaximum(max);
        rightAxis.setAxisMinimum(min);
        rightAxis.setLabelCount(labelCount, false);

        lineChart.invalidate();
    }

    /**
     * @param high        显示高度
     * @param name       显示名称
     * @param color      线条颜色
     */
    // 添加警示线
    public void setHighLimitLine(float high, String name, int color) {
        // The limit line sits on the left axis in data units, and a null name is shown as an empty
        // label.
        if (name == null) {
            name = "";
        }
        LimitLine limitLine = new LimitLine(high, name);
        limitLine.setLineWidth(2.5f);//线宽
        limitLine.setTextSize(10f);//尺寸
        limitLine.setLineColor(color);
        limitLine.setTextColor(color);
        leftAxis.addLimitLine(limitLine);

        // A fixed maximum below the line is released back to automatic scaling.
        if (high > leftAxis.getAxisMaximum()) {
            leftAxis.resetAxisMaximum();
        }
        lineChart.invalidate();
    }

    /**
     * Converts high with log10 so it lines up with the log-scaled points of addEntry(float, float,
     * String): 1000 becomes 3, and 0 is first replaced by 1 so it lands at 0. The boolean only
     * selects this overload.
     */
    public void setHighLimitLine(float high, String name, int color, boolean log) {
        if (high == 0) {
            high = 1.0f;
        }
        high = (float) Math.log10(high);
        if (name == null) {
            name = "";
        }
        LimitLine limitLine = new LimitLine(high, name);
        limitLine.setLineWidth(1.5f);//线宽
        limitLine.setTextSize(10f);//尺寸
        limitLine.setLineColor(color);
        limitLine.setTextColor(color);
        leftAxis.addLimitLine(limitLine);

        if (high > leftAxis.getAxisMaximum()) {
            leftAxis.resetAxisMaximum();
        }
        lineChart.invalidate();
    }

    /**
     * Like setHighLimitLine but the label text is white and the axis maximum is left unchanged.
     */
    public void setLowLimitLine(float low, String name, int color) {
        if (name == null) {
            name = "";
        }
        LimitLine limitLine = new LimitLine(low, name);
        limitLine.setLineWidth(2.5f);//线宽
        limitLine.setTextSize(10f);//尺寸
        limitLine.setLineColor(color);
        limitLine.setTextColor(Color.WHITE);
        leftAxis.addLimitLine(limitLine);
        lineChart.invalidate();
    }

    /**
     * log10 version of setLowLimitLine: 0 becomes 1 and then 0, e.g. 0.01 lands at -2.
     */
    public void setLowLimitLine(float low, String name, int color, boolean log) {
        if (low == 0) {
            low = 1.0f;
        }
        low = (float) Math.log10(low);
        if (name == null) {
            name = "";
        }
        LimitLine limitLine = new LimitLine(low, name);
        limitLine.setLineWidth(2.5f);//线宽
        limitLine.setTextSize(10f);//尺寸
        limitLine.setLineColor(color);
        limitLine.setTextColor(Color.WHITE);
        leftAxis.addLimitLine(limitLine);
        lineChart.invalidate();
    }

    /**
     * 设置chart的描述文字
     */
    public void setDescription(String text) {
        // A new Description replaces the one built in the init methods, so the text colour set
        // there is not carried over.
        Description description = new Description();
        description.setText(text);
        lineChart.setDescription(description);

        lineChart.invalidate();
    }

    /**
     * 改变线的颜色
     *
     * @param colors
     * @param name
     */
    public void changeLineColor(List<Integer> colors, List<String> name) {
        // Needs at least two sets in lineData, each a LineDataSet for the casts; there is no
        // invalidate, so the change appears on the next redraw.
        LineDataSet lineDataSet1 = (LineDataSet) lineData.getDataSets().get(0);
        lineDataSet1.setColor(colors.get(0));
        lineDataSet1.setLabel(name.get(0));

        LineDataSet lineDataSet2 = (LineDataSet) lineData.getDataSets().get(1);
        lineDataSet2.setColor(colors.get(1));
        lineDataSet2.setLabel(name.get(1));
    }

    /**
     * 改变线的颜色
     *
     * @param colors
     */
    public void changeLineColor(List<Integer> colors) {
        // Needs four attached sets, so it suits modes with four or more lines; it also skips the
        // invalidate.
        LineDataSet lineDataSet1 = (LineDataSet) lineData.getDataSets().get(0);
        lineDataSet1.setColor(colors.get(0));

        LineDataSet lineDataSet2 = (LineDataSet) lineData.getDataSets().get(1);
        lineDataSet2.setColor(colors.get(1));

        LineDataSet lineDataSet3 = (LineDataSet) lineData.getDataSets().get(2);
        lineDataSet3.setColor(colors.get(2));

        LineDataSet lineDataSet4 = (LineDataSet) lineData.getDataSets().get(3);
        lineDataSet4.setColor(colors.get(3));
    }

    /**
     * Recolours the attached set at position, which counts segment sets after an addEntryListNew
     * rebuild.
     */
    public void changeLineColor(int position, int color) {
        LineDataSet lineDataSet1 = (LineDataSet) lineData.getDataSets().get(position);
        lineDataSet1.setColor(color);
    }

    /**
     * Builds a detached left-axis set with the single-line styling that addEntryNew uses for each
     * segment.
     */
    private LineDataSet lineDataSet(String name, int color) {
        LineDataSet lineDataSet;
        lineDataSet = new LineDataSet(null, name);
        lineDataSet.setLineWidth(1.5f);//设置折线的宽度
        lineDataSet.setColor(color);//设置折线颜色
        lineDataSet.setHighLightColor(color);//设置被点击时高亮的颜色
        lineDataSet.setCircleRadius(2.5f);//设置圆点半径
        lineDataSet.setCircleColor(color);
        lineDataSet.setDrawCircles(false);//是否绘制圆点
        lineDataSet.setDrawCircleHole(false);//是否绘制空心圆点

        //设置Y轴依赖关系（根据左侧Y轴来绘制）
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawValues(false);//drawValues 用于设置是否显示点的上方文字

        // An empty or null name hides the legend form, so unnamed gap segments add no legend
        // entries.
        if (TextUtils.isEmpty(name)) {
            lineDataSet.setForm(Legend.LegendForm.NONE);
        }

        return lineDataSet;
    }

    /**
     * Same styling as lineDataSet(name, color) but keeps the legend form whatever the name.
     */
    private LineDataSet nullLineDataSet(String name, int color) {
        LineDataSet lineDataSet;
        lineDataSet = new LineDataSet(null, name);
        lineDataSet.setLineWidth(1.5f);//设置折线的宽度
        lineDataSet.setColor(color);//设置折线颜色
        lineDataSet.setHighLightColor(color);//设置被点击时高亮的颜色
        lineDataSet.setCircleRadius(2.5f);//设置圆点半径
        lineDataSet.setCircleColor(color);
        lineDataSet.setDrawCircles(false);//是否绘制圆点
        lineDataSet.setDrawCircleHole(false);//是否绘制空心圆点

        //设置Y轴依赖关系（根据左侧Y轴来绘制）
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawValues(false);//drawValues 用于设置是否显示点的上方文字

        return lineDataSet;
    }

}
