// Stand-in for the chart library's com.github.mikephil.charting.data.BarData (v2 API),
// written from its callers; the library is not served.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
