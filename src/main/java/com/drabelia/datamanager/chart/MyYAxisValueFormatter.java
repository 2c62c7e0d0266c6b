/*
 * Formats y-axis tick values as megabyte labels through one DecimalFormat built in the
 * constructor.
 */
package com.drabelia.datamanager.chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

public class MyYAxisValueFormatter implements YAxisValueFormatter {

    private DecimalFormat mFormat;

    public MyYAxisValueFormatter() {
        mFormat = new DecimalFormat("###,###,###,##0.0");
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        // Digits are grouped, with one decimal and no space before the unit, so 1234.56 gives
        // "1,234.6MB" in a locale that groups with commas.
        return  mFormat.format(value)+ "MB";
    }
}
