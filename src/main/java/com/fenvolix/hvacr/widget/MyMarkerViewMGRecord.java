/*
 * Shows the highlighted point's value above its record time, with the time taken from a list of
 * record models rather than from the chart data. The entry's x picks a record, whose record time
 * is reformatted before both lines are written to one text view. getOffset and getOffsetRight set
 * the view's position relative to the point.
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
import com.fenvolix.hvacr.model.DMGRecordDataModel;
import com.fenvolix.hvacr.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MyMarkerViewMGRecord extends MarkerViewNew implements IMarker {

    private TextView tvContent;
    /**
     * Stored as given by the second constructor; the first constructor leaves it empty, so the
     * time line stays blank.
     */
    private List<DMGRecordDataModel> recordDataModels = new ArrayList<>();
    private Context context;

    public MyMarkerViewMGRecord(Context context, int layoutResource) {
        super(context, layoutResource);
        this.context = context;
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    public MyMarkerViewMGRecord(Context context, int layoutResource, List<DMGRecordDataModel> recordDataModels) {
        super(context, layoutResource);
        this.context = context;
        tvContent = (TextView) findViewById(R.id.tvContent);
        this.recordDataModels = recordDataModels;
    }

    // 传递过来的e里面包含了之前添加的点的数据，获取到点对应x轴坐标的值，然后显示到时间里
    // 当点被单击时便会知道具体是哪一个值所占用的marker被点击了，由此可以获取到该值的具体信息
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Wraps x onto the record list, e.g. x = 12 with 5 records reads index 2. An empty
        // list leaves the time blank. x must not be negative, since a negative
        // remainder is no valid index.
        String newTime = "";
        if (!recordDataModels.isEmpty()) {
            int index = (int)e.getX() % recordDataModels.size();
            DMGRecordDataModel dmgRecordDataModel = recordDataModels.get(index);
            String time = dmgRecordDataModel.getRecordTime();
            newTime = DateUtils.getNewFormatTime(context,time,"MM-dd-yyyy HH:mm:ss");
        }
        // Candle entries show their high instead of y; e.g. y = 7.5 puts "7.5" on the first line
        // and the time label with the formatted time on the second.
        if(e instanceof CandleEntry){
            CandleEntry ce = (CandleEntry) e;
            tvContent.setText(ce.getHigh() + "\n" + context.getString(R.string.time)+":" + newTime);
        }else{
            tvContent.setText(e.getY() + "\n" + context.getString(R.string.time)+":" + newTime);
        }
        // Runs on every path, including when the record list is empty.
        super.refreshContent(e, highlight);
    }


    private MPPointF mOffset;

    @Override
    public MPPointF getOffset() {
        // Computed once from the size at the first call and then reused; e.g. a 200 by 80 view
        // gives (-100, -80).
        if (mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return mOffset;
    }

    // 设置左下和右下的便宜量
    @Override
    public MPPointF getOffsetRight() {
        // Places the view to the left of the point and above it, with its bottom-right corner on
        // the point.
        return new MPPointF(-getWidth(), -getHeight());
    }
}
