// Stand-in for the chart library's com.github.mikephil.charting.charts.PieChart (v2 API),
// written from its callers; the library is not served. It keeps its data and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {

    private PieData mData;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored; the library also recomputes the slice angles from it.
     */
    public void setData(PieData data) {
        mData = data;
    }

    public PieData getData() {
        return mData;
    }
}
