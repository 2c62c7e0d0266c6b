// Stand-in for the chart library's com.github.mikephil.charting.data.PieData (v2 API),
// written from its callers; the library is not served.
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

/**
 * A pie holds one data set: one entry per slice.
 */
public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
