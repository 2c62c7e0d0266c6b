/*
 * Swaps x-axis labels for a digit chosen by the chart's horizontal zoom; at zoom 1.0 or below the
 * original label is kept.
 */
package com.drabelia.datamanager.chart;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MyCustomXAxisValueFormatter implements XAxisValueFormatter {

    @Override
    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
        // Thresholds are strict and checked from the highest down: scale 2.0 gives "2", 5.0 gives
        // "3", and 6.0 gives "4".
        if (viewPortHandler.getScaleX() > 5.0f)
            return "4";
        else if (viewPortHandler.getScaleX() > 3.0f)
            return "3";
        else if (viewPortHandler.getScaleX() > 1.0f)
            return "2";
        return original;
    }
}
