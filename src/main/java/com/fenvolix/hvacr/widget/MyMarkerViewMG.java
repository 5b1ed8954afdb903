/*
 * Fills a two-value popup for a chart of two parallel series: a formatted time plus the first and
 * second series' values at the highlighted point, under titles taken from the first two names. The
 * entry's x picks one index into the times list and into each values series, so all of them must
 * line up. The last time index is skipped entirely, and getOffset and getOffsetRight place the
 * view relative to the point.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 圖表標籤Marker自定義View
 */
public class MyMarkerViewMG extends MarkerViewNew implements IMarker {

    private TextView tvTime,tvTitle1,tvTitle2;
    private TextView tvLP,tvHP;
    private List<String> names = new ArrayList<>();
    private List<String> times = new ArrayList<>();
    private List<String> units = new ArrayList<>();
    private List<List<Float>> values = new ArrayList<>();
    private Context context;

    /**
     * Leaves names, times and values empty and finds no title views, so refreshContent's range
     * check fails for every x and only the superclass call runs.
     */
    public MyMarkerViewMG(Context context, int layoutResource) {
        super(context, layoutResource);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvLP = (TextView) findViewById(R.id.tvLP);
        tvHP = (TextView) findViewById(R.id.tvHP);
    }

    /**
     * names needs at least two entries, and values needs at least two series, each covering every
     * index below times.size() - 1.
     */
    public MyMarkerViewMG(Context context, int layoutResource, List<String> names, List<String> times, List<String> units, List<List<Float>> values) {
        super(context, layoutResource);
        this.context = context;
        this.names = names;
        this.times = times;
        this.units = units;
        this.values = values;

        tvTime = (TextView) findViewById(R.id.tvTime);

        tvTitle1 = (TextView) findViewById(R.id.tv_title1);
        tvTitle2 = (TextView) findViewById(R.id.tv_title2);

        tvTitle1.setText(names.get(0));
        tvTitle2.setText(names.get(1));

        tvLP = (TextView) findViewById(R.id.tvLP);
        tvHP = (TextView) findViewById(R.id.tvHP);
    }

    // 传递过来的e里面包含了之前添加的点的数据，获取到点对应x轴坐标的值，然后显示到时间里
    // 当点被单击时便会知道具体是哪一个值所占用的marker被点击了，由此可以获取到该值的具体信息
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int i = (int)e.getX();
        if(i >= 0 && i < times.size()){
            String time = times.get(i);

            // The final index returns early without updating the text or calling the superclass,
            // so the popup keeps what it showed for the previous point; e.g. with 10 times, x = 9
            // changes nothing.
            if(i < times.size() - 1){
                String newTime = DateUtils.getNewFormatTime(context,time,"MM-dd-yyyy HH:mm:ss");
                tvTime.setText(newTime);
                // An empty values list shows only the time and leaves both value views as they
                // were.
                if(!values.isEmpty()){
                    Float valueLP = values.get(0).get(i);
                    Float valueHP = values.get(1).get(i);
                        // A missing or NaN reading shows "--" rather than "null" or "NaN".
                        if (valueLP == null || valueLP.isNaN()) {
                            tvLP.setText("--");
                        } else{
                            tvLP.setText(""+valueLP);
                        }
                        if (valueHP == null || valueHP.isNaN()) {
                            tvHP.setText("--");
                        }else {
                            tvHP.setText(""+valueHP);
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
        // Cached on the first call, so a later change in the view's size does not move the marker.
        if (mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return mOffset;
    }

    // 设置左下和右下的便宜量
    @Override
    public MPPointF getOffsetRight() {
        // e.g. width 200 and height 80 give (-200, -80), which puts the view's right edge on the
        // point with the whole view above it.
        return new MPPointF(-getWidth(), -getHeight());
    }
}
