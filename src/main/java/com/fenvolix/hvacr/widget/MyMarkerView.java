/*
 * Formats the popup shown over a highlighted chart point as one text block: a localized time label
 * with the time at the point's x index, then the point's value and an optional unit. Times and
 * units are parallel lists indexed by the entry's x. The chart calls refreshContent before the
 * popup is drawn, and getOffset and getOffsetRight say where the view sits relative to the point.
 */
package com.fenvolix.hvacr.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.CandleEntry;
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
public class MyMarkerView extends MarkerViewNew implements IMarker {

    private TextView tvContent;
    /**
     * Indexed by truncated x. The list-taking constructors store the caller's list itself, so
     * addTime and any outside changes act on that same list.
     */
    private List<String> timeList = new ArrayList<>();
    /**
     * When non-empty, it must be at least as long as timeList, since it is read at the same index.
     */
    private List<String> unitList = new ArrayList<>();
    private Context context;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.context = context;
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    public MyMarkerView(Context context, int layoutResource, List<String> timeList) {
        super(context, layoutResource);
        this.context = context;
        tvContent = (TextView) findViewById(R.id.tvContent);
        this.timeList = timeList;
    }

    public MyMarkerView(Context context, int layoutResource, List<String> timeList, List<String> unitList) {
        super(context, layoutResource);
        this.context = context;
        tvContent = (TextView) findViewById(R.id.tvContent);
        this.timeList = timeList;
        this.unitList = unitList;
    }

    // 传递过来的e里面包含了之前添加的点的数据，获取到点对应x轴坐标的值，然后显示到时间里
    // 当点被单击时便会知道具体是哪一个值所占用的marker被点击了，由此可以获取到该值的具体信息
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String unit = "";
        // The cast truncates toward zero, so x = 3.7 reads index 3. An x outside timeList leaves
        // the previous text in place, while the superclass call still runs.
        int i = (int)e.getX();
        if(i >= 0 && i < timeList.size()){
            String time = timeList.get(i);
            if(unitList != null && unitList.size() > 0){
                unit = unitList.get(i);
            }
            String newTime = DateUtils.getNewFormatTime(context,time,"MM-dd-yyyy HH:mm:ss");
            String content = context.getString(R.string.time) + ":" + newTime + "\n";
            // Candle entries show their high instead of y; e.g. a high of 12.5 with unit "bar"
            // gives "12.5 bar" under the time line.
            if(e instanceof CandleEntry){
                CandleEntry ce = (CandleEntry) e;
                content = content + ce.getHigh() + " " + unit;
            }else{
                content = content + e.getY() + " " + unit;
            }
            tvContent.setText(content);
        }
        super.refreshContent(e, highlight);
    }


    private MPPointF mOffset;


    @Override
    public MPPointF getOffset() {
        // Built once from the view size at the first call and reused after that; e.g. a 200 by 80
        // view gives (-100, -80).
        if (mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return mOffset;
    }

    // 设置左下和右下的便宜量
    @Override
    public MPPointF getOffsetRight() {
        // Puts the view's bottom-right corner on the point; e.g. 200 by 80 gives (-200, -80).
        return new MPPointF(-getWidth(), -getHeight());
    }

    /**
     * Appends the time for the next x index.
     */
    public void addTime(String time){
        timeList.add(time);
    }

}
