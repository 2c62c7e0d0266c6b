// Stand-in for the chart library's com.github.mikephil.charting.data.Entry (v2 API),
// written from its callers; the library is not served.
package com.github.mikephil.charting.data;

/**
 * One value at an index of the chart's x labels.
 */
public class Entry {

    private float mVal;
    private int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
