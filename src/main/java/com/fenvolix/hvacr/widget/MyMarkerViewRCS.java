/*
 * Fills a single-value popup: the formatted time at the highlighted point and one series' value,
 * converted through the weight-unit helper using the first unit, under a title from the first
 * name. The entry's x indexes both the times list and the first values series. The last time index
 * is ignored, and getOffset and getOffsetRight position the view relative to the point.
 */
package com.fenvolix.hvacr.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.fenvolix.hvacr.R;
import com.fenvolix.hvacr.utils.DateUtils;
import com.fenvolix.hvacr.utils.WeightUnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 圖表標籤Marker自定義View
 */
public class MyMarkerViewRCS extends MarkerViewNew implements IMarker {

    private TextView tvTime,tvTitle1;
    private TextView tvLP;
    private List<String> names = new ArrayList<>();
    private List<String> times = new ArrayList<>();
    private List<String> units = new ArrayList<>();
    private List<List<Float>> values = new ArrayList<>();
    private Context context;

    /**
     * With empty lists and no title view, every x fails refreshContent's range check and only the
     * superclass call runs.
     */
    public MyMarkerViewRCS(Context context, int layoutResource) {
        super(context, layoutResource);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvLP = (TextView) findViewById(R.id.tvLP);

    }

    /**
     * names and units each need at least one entry, and the first values series must cover every
     * index below times.size() - 1.
     */
    public MyMarkerViewRCS(Context context, int layoutResource, List<String> names, List<String> times, List<String> units, List<List<Float>> values) {
        super(context, layoutResource);
        this.context = context;
        this.names = names;
        this.times = times;
        this.units = units;
        this.values = values;

        tvTime = (TextView) findViewById(R.id.tvTime);

        tvTitle1 = (TextView) findViewById(R.id.tv_title1);
        tvTitle1.setText(names.get(0));

        tvLP = (TextView) findViewById(R.id.tvLP);
    }

    // 传递过来的e里面包含了之前添加的点的数据，获取到点对应x轴坐标的值，然后显示到时间里
    // 当点被单击时便会知道具体是哪一个值所占用的marker被点击了，由此可以获取到该值的具体信息
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int i = (int)e.getX();
        if(i >= 0 && i < times.size()){
            String time = times.get(i);

            // The last index returns before the superclass call, so the popup keeps its previous
            // text; e.g. with 6 times, x = 5 changes nothing.
            if(i < times.size() - 1){
                String newTime = DateUtils.getNewFormatTime(context,time,"MM-dd-yyyy HH:mm:ss");
                tvTime.setText(newTime);
                if(!values.isEmpty()){
                    String lP = "";
                    Float valueLP = values.get(0).get(i);
                    // Null or NaN readings show "--" and skip the unit conversion.
                    if (valueLP == null || valueLP.isNaN()) {
                        tvLP.setText("--");
                    } else{
                        // Only the first unit is passed, so every point in the series is shown in
                        // that same unit.
                        lP = WeightUnitUtil.convertWeight(valueLP.floatValue(), units.get(0));
                        tvLP.setText(lP);
                    }
                }
            } else{
                //移动到最后一个点时,不做处理
                return;
            }
        }
        super.refreshContent(e, highlight);
    }


    private MPPointF mOffset;

    @Override
    public MPPointF getOffset() {
        // Cached from the size at the first call, so a later resize does not change it.
        if (mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return mOffset;
    }

    // 设置左下和右下的便宜量
    @Override
    public MPPointF getOffsetRight() {
        // e.g. a 150 by 60 view gives (-150, -60), which places it left of and above the point.
        return new MPPointF(-getWidth(), -getHeight());
    }
}
