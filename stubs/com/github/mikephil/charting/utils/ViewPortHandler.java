// Stand-in for the chart library's com.github.mikephil.charting.utils.ViewPortHandler (v2 API),
// written from its callers; the library is not served. The stand-in charts do not zoom.
package com.github.mikephil.charting.utils;

/**
 * The chart's zoom state: only the horizontal scale, 1 when not zoomed.
 */
public class ViewPortHandler {

    protected float mScaleX = 1f;

    public float getScaleX() {
        return mScaleX;
    }
}
