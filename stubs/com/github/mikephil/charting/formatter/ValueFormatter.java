// Stand-in for the chart library's com.github.mikephil.charting.formatter.ValueFormatter (v2 API),
// written from its callers; the library is not served.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Formats the value label of one entry.
 */
public interface ValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
