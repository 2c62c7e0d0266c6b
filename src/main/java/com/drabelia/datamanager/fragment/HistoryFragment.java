/*
 * Shows six months of device usage in two charts, one at a time. onCreateView wires the views and
 * buttons, then calls loadHistory once to fill both charts with per-month cellular and Wi-Fi sums
 * from UsageLogs, then shows the histogram. The buttons only switch which chart is visible through
 * showChart; the data is not reloaded. The fields are set in onCreateView, so loadHistory and
 * showChart must not run before it.
 */
package com.drabelia.datamanager.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drabelia.datamanager.DataMonitor.dal.UsageLogs;
import com.drabelia.datamanager.R;
import com.drabelia.datamanager.chart.MyCustomXAxisValueFormatter;
import com.drabelia.datamanager.chart.MyYAxisValueFormatter;
import com.drabelia.datamanager.chart.PieCharValueFormatter;
import com.drabelia.datamanager.objects.Globle;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Usage of the last six months, month by month, for cellular and Wi-Fi: a histogram in MB and a
 * pie chart of the cellular/Wi-Fi split in percent, chosen by the two buttons at the top.
 */
public class HistoryFragment extends Fragment {
    private static final String TAG = "HistoryFragment";
    private static final int MONTHS = 6;
    private View mView;
    Button buttonHistogram, buttonPieChart;
    BarChart mBarChart;
    PieChart mPieChart;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public HistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_history, container, false);
        buttonHistogram = mView.findViewById(R.id.button_histogram);
        buttonPieChart = mView.findViewById(R.id.button_piechart);
        mBarChart = mView.findViewById(R.id.bar_chart);
        mPieChart = mView.findViewById(R.id.pie_chart);

        // If the font asset cannot be loaded, the error is only logged and the buttons keep their
        // default typeface.
        try {
            Typeface mTypefaceS = Typeface.createFromAsset(getActivity().getAssets(), "fonts/SourceSansPro-Semibold.ttf");
            buttonHistogram.setTypeface(mTypefaceS);
            buttonPieChart.setTypeface(mTypefaceS);
        } catch (Exception e) {
            Log.e(TAG, "font : " + e.toString());
        }

        buttonHistogram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChart(Globle.HISTOGRAM);
            }
        });
        buttonPieChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChart(Globle.PIECHART);
            }
        });

        // The charts must hold data before one of them is made visible, so loading comes first.
        loadHistory();
        showChart(Globle.HISTOGRAM);
        return mView;
    }

    /**
     * Fills both charts from the last six months, oldest first and the current month last. Each
     * month is read from its first to its last day.
     */
    public void loadHistory() {
        ArrayList<String> months = new ArrayList<String>();
        ArrayList<BarEntry> cellularEntries = new ArrayList<BarEntry>();
        ArrayList<BarEntry> wifiEntries = new ArrayList<BarEntry>();
        // The totals of all six months feed the pie chart after the loop.
        long totalCellular = 0l;
        long totalWifi = 0l;
        // Month labels use the device's default locale.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");

        // Midnight on the first of the month keeps the start of each range aligned to whole days.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Going back MONTHS - 1 months makes the current month the sixth; in March the loop runs
        // from October through March.
        c.add(Calendar.MONTH, -(MONTHS - 1));
        for (int i = 0; i < MONTHS; i++) {
            Date from = c.getTime();
            // getActualMaximum gives 28 to 31 days for the month in c, so leap years and short
            // months are handled.
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date to = c.getTime();
            long cellular = getMonthUsage(from, to, Globle.USAGE_TYPE.CELLULAR);
            long wifi = getMonthUsage(from, to, Globle.USAGE_TYPE.WIFI);
            totalCellular += cellular;
            totalWifi += wifi;
            months.add(monthFormat.format(from));
            // The x index i ties each bar to months.get(i); the value is the month's bytes divided
            // by Globle.MEGABYTE.
            cellularEntries.add(new BarEntry((float) (cellular / Globle.MEGABYTE), i));
            wifiEntries.add(new BarEntry((float) (wifi / Globle.MEGABYTE), i));
            // On to the first day of the next month.
            c.add(Calendar.DAY_OF_MONTH, 1);
        }

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(new BarDataSet(cellularEntries, getString(R.string.cellular)));
        dataSets.add(new BarDataSet(wifiEntries, getString(R.string.wifi)));
        // BarData pairs the month labels with the entries by index, so both lists must have MONTHS
        // items in the same order.
        mBarChart.setData(new BarData(months, dataSets));
        mBarChart.getXAxis().setValueFormatter(new MyCustomXAxisValueFormatter());
        mBarChart.getAxisLeft().setValueFormatter(new MyYAxisValueFormatter());

        // Percent of the six months' total; with no usage at all both slices are 0.
        long total = totalCellular + totalWifi;
        ArrayList<Entry> slices = new ArrayList<Entry>();
        // For example, with 9 MB of cellular and 12 MB of Wi-Fi, the slices are 900/21 ≈ 42.86 and
        // 1200/21 ≈ 57.14.
        slices.add(new Entry(total > 0 ? totalCellular * 100f / total : 0f, 0));
        slices.add(new Entry(total > 0 ? totalWifi * 100f / total : 0f, 1));
        ArrayList<String> names = new ArrayList<String>();
        names.add(getString(R.string.cellular));
        names.add(getString(R.string.wifi));
        PieData pieData = new PieData(names, new PieDataSet(slices, getString(R.string.history_usage)));
        pieData.setValueFormatter(new PieCharValueFormatter());
        mPieChart.setData(pieData);
    }

    /**
     * Bytes used from one day to another, both included; a month that cannot be read counts as 0.
     */
    private long getMonthUsage(Date from, Date to, Globle.USAGE_TYPE type) {
        try {
            // UsageLogs already turns query failures into 0; this catch also covers anything
            // thrown before the query, so one bad month never stops the whole chart.
            return UsageLogs.getDataUsage(from, to, type);
        } catch (Exception e) {
            Log.e(TAG, "usage : " + e.toString());
            return 0l;
        }
    }

    /**
     * Shows the histogram for Globle.HISTOGRAM and the pie chart for Globle.PIECHART, and marks
     * the matching button as selected.
     */
    public void showChart(String chartType) {
        // Any value other than Globle.HISTOGRAM, null included, shows the pie chart.
        boolean histogram = Globle.HISTOGRAM.equals(chartType);
        mBarChart.setVisibility(histogram ? View.VISIBLE : View.GONE);
        mPieChart.setVisibility(histogram ? View.GONE : View.VISIBLE);
        // The two buttons always get opposite styles, so exactly one looks selected.
        buttonHistogram.setBackgroundResource(histogram ? R.drawable.buttoncorner : R.drawable.buttoncorner_disable);
        buttonHistogram.setTextColor(getResources().getColor(histogram ? R.color.white : R.color.primary_text));
        buttonPieChart.setBackgroundResource(histogram ? R.drawable.buttoncorner_disable : R.drawable.buttoncorner);
        buttonPieChart.setTextColor(getResources().getColor(histogram ? R.color.primary_text : R.color.white));
    }
}
