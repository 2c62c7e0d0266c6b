// Stand-in for the chart library's com.github.mikephil.charting.formatter.YAxisValueFormatter (v2 API),
// written from its callers; the library is not served.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Formats a value shown on a Y axis.
 */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
