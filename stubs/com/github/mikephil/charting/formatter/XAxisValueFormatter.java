// Stand-in for the chart library's com.github.mikephil.charting.formatter.XAxisValueFormatter (v2 API),
// written from its callers; the library is not served.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Turns the x label at an index into the text shown on the X axis.
 */
public interface XAxisValueFormatter {

    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
