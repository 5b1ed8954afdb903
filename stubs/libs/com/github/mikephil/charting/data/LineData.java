// Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting, not served): the list of
// line data sets a LineChart shows.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private List<ILineDataSet> mDataSets;

    public LineData() {
        this.mDataSets = new ArrayList<>();
    }

    /**
     * The given list is kept, not copied.
     */
    public LineData(List<ILineDataSet> dataSets) {
        this.mDataSets = dataSets;
    }

    public void addDataSet(ILineDataSet dataSet) {
        mDataSets.add(dataSet);
    }

    /**
     * Adds the entry to the set at dataSetIndex; an index with no set adds nothing.
     */
    public void addEntry(Entry e, int dataSetIndex) {
        if (dataSetIndex >= 0 && dataSetIndex < mDataSets.size()) {
            mDataSets.get(dataSetIndex).addEntry(e);
        }
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /**
     * The entries of all sets together.
     */
    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : mDataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    /**
     * Removes every data set.
     */
    public void clearValues() {
        mDataSets.clear();
    }

    /**
     * Nothing is cached here, so there is nothing to recompute.
     */
    public void notifyDataChanged() {
    }
}
