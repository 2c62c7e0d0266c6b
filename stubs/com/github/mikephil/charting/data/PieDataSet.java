// Stand-in for the chart library's com.github.mikephil.charting.data.PieDataSet (v2 API),
// written from its callers; the library is not served.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }
}
