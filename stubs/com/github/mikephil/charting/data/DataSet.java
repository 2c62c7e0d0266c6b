// Stand-in for the chart library's com.github.mikephil.charting.data.DataSet (v2 API),
// written from its callers; the library is not served.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * A labelled list of entries.
 */
public abstract class DataSet<T extends Entry> {

    private List<T> mYVals;
    private String mLabel;

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }
}
