// Stand-in for the chart library's com.github.mikephil.charting.data.BarEntry (v2 API),
// written from its callers; the library is not served.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
