// Stand-in for the chart library's com.github.mikephil.charting.data.BarDataSet (v2 API),
// written from its callers; the library is not served.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
