// Stand-in for the chart library's com.github.mikephil.charting.components.XAxis (v2 API),
// written from its callers; the library is not served. It keeps its formatter and draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

public class XAxis {

    private XAxisValueFormatter mValueFormatter;

    public void setValueFormatter(XAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public XAxisValueFormatter getValueFormatter() {
        return mValueFormatter;
    }
}
