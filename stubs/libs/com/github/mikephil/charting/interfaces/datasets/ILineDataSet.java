// Stand-in for MPAndroidChart's ILineDataSet (com.github.mikephil.charting, not served): what
// LineData and the stand-in LineChart read of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    boolean addEntry(Entry e);

    void clear();

    String getLabel();

    int getColor();

    float getLineWidth();

    YAxis.AxisDependency getAxisDependency();
}
