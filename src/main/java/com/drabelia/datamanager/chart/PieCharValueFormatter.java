/*
 * Formats chart values as percentage labels for both data-set entries and y-axis ticks, with the
 * same rule in each: no text below 1, a cap of "100 %", and otherwise one DecimalFormat followed
 * by " %".
 */
package com.drabelia.datamanager.chart;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class PieCharValueFormatter implements ValueFormatter,YAxisValueFormatter {

    protected DecimalFormat mFormat;

    /**
     * Constructor. Uses the default format with one decimal digit.
     *
     */
    public PieCharValueFormatter() {
        // Digits are grouped with one decimal, so 42.37 becomes "42.4 %"; the separators follow
        // the default locale.
        mFormat = new DecimalFormat("###,###,##0.0");
    }

    /**
     * Constructor. Specify the format pattern that should be used for formatting
     * the values.
     *
     * @param format
     */
    public PieCharValueFormatter(DecimalFormat format) {
        this.mFormat = format;
    }

    @Override
    public String getFormattedValue(float value, Entry entry,
                                    int dataSetIndex, ViewPortHandler viewPortHandler) {

        // Values under 1 give an empty label, so tiny slices show no text, and 100 or more always
        // gives "100 %".
        return (value < 1) ? "" : (value>=100) ? "100 %": mFormat.format(value) + " %";
    }

    @Override
    public String getFormattedValue(float value, YAxis yAxis) {

        // Kept identical to the entry formatter so that axis ticks and slice labels agree.
        return (value < 1) ? "" : (value>=100) ? "100 %": mFormat.format(value) + " %";
    }
}
